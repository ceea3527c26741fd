/*
 * Hosts the game in a fixed landscape 800 by 480 camera. It loads saved player and game data and
 * picks the starting scene from it. It keeps the scene list and forwards the pause, resume and
 * destroy events to the last scene's music methods. It also sets up the icon, banner and
 * interstitial ad views on the UI thread and shows or hides them when scenes ask through the
 * Ad_call, Ad_stop, intAd_call, Wall_call and ADmob methods.
 */
package isy.ogn.memol.mld;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import jp.maru.mrd.IconCell;
import jp.maru.mrd.IconLoader;
import jp.maru.mrd.astawall.MrdAstaWallActivity;

import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.camera.BoundCamera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.Scene;

public class MainActivity extends MultiSceneActivity {

	private int CAMERA_WIDTH = 800;
	private int CAMERA_HEIGHT = 480;
	/**
	 * Stays false until onCreateScene has added a scene, so an earlier back press returns false
	 * and is left to the system.
	 */
	private boolean BackOK = false;
	@Override
	public EngineOptions onCreateEngineOptions() {
		camera = new BoundCamera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		final EngineOptions engineopt = new EngineOptions(true,
				ScreenOrientation.LANDSCAPE_FIXED, new RatioResolutionPolicy(
						CAMERA_WIDTH, CAMERA_HEIGHT), camera);
		engineopt.getRenderOptions().setDithering(true);
		engineopt.getAudioOptions().setNeedsMusic(true);
		engineopt.getAudioOptions().setNeedsSound(true);

		return engineopt;
	}

	@Override
	protected Scene onCreateScene() {		
		// The view setup goes through runOnUiThread because this method runs on the engine's
		// thread; Ad_stop and ADmob_stop are queued after it on the same thread, so the views
		// start hidden.
		if(myIconLoader == null){
			runOnUiThread(new  Runnable() {
	            public void run() {
	            	myIconLoader = new IconLoader<Integer>("test", MainActivity.this);
	        		IconCell mine = (IconCell) findViewById(R.id.myCell1);
	        		mine.setTitleColor(Color.WHITE);
	        		mine.addToIconLoader(myIconLoader);
	        		mine = (IconCell) findViewById(R.id.myCell2);
	        		mine.setTitleColor(Color.WHITE);
	        		mine.addToIconLoader(myIconLoader);
	        		mine = (IconCell) findViewById(R.id.myCell3);
	        		mine.setTitleColor(Color.WHITE);
	        		mine.addToIconLoader(myIconLoader);
	        		mine = (IconCell) findViewById(R.id.myCell4);
	        		mine.setTitleColor(Color.WHITE);
	        		mine.addToIconLoader(myIconLoader);
	        		mine = (IconCell) findViewById(R.id.myCell5);
	        		mine.setTitleColor(Color.WHITE);
	        		mine.addToIconLoader(myIconLoader);
	        		// Sets the refresh interval to 20 on all five icon cells.
	        		myIconLoader.setRefreshInterval(20);
			            
	        		adv = new AdView(MainActivity.this);
	        		adv.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
	        		adv.setAdSize(AdSize.BANNER);
	        		lad = (LinearLayout)findViewById(R.id.layout_ad);
	        		lad.addView(adv);
	        		adRequest = new AdRequest.Builder().build();
	        		adv.loadAd(adRequest);      
	        		
	        		adv.setVisibility(View.GONE);
	        		lad.setVisibility(View.GONE);	

	        		interstitial = new InterstitialAd(MainActivity.this);
	        		interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
	        		interstitial.loadAd(adRequest);
	            }
	        });
			Ad_stop();
			ADmob_stop();
		}

		intent = new Intent(this, MrdAstaWallActivity.class);
		

		SoundFactory.setAssetBasePath("sfx/");
		MusicFactory.setAssetBasePath("mfx/");
		
		this.gd = new GameData(this);
		this.pd = new PlayerData(gd); 
		// Data must be loaded before the branch below, which reads pd.onGame and pd.area.
		SPUtil.getInstance(this).load_all(this.pd,this.gd);
		KeyListenScene scene = null;
		// On the first run the flag is saved right away and the title scene is shown; later runs
		// choose by area: 100 opens the tutorial, -1 the home scene, 1000 the map, and any other
		// value an area scene.
		if(!pd.onGame){
			pd.onGame = true;
			SPUtil.getInstance(this).save_base(this.pd);
			scene = new TitleScene(this);
		}else if(pd.area == 100){
			scene = new TutorialScene(this);
		}else if(pd.area == -1){
			scene = new HomeScene(this);
		}else if(pd.area == 1000){
			scene = new MapScene(this);	
		}else{
			scene = new AreaScene(this);
		}

		appendScene(scene);
		BackOK = true;	
		return scene;
	}

	// stop the current scene's music when the app goes to the background
	@Override
	public void onPause() {
		super.onPause();
		try{
			// Any failure is logged and does not stop the pause.
			getResourceUtil().resetAllTexturePause();
			if(getSceneArray() != null)
				if(getSceneArray().get(getSceneArray().size() - 1) != null){
					Log.d("ae", "bgmstop");
					getSceneArray().get(getSceneArray().size() - 1).stopMusic();	
				}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//save
		SPUtil.getInstance(this).save_all(this.pd,this.gd);
		try{
			getResourceUtil().resetAllTexturePause();
			if(getSceneArray() != null)
				if(getSceneArray().get(getSceneArray().size() - 1) != null){
					Log.d("ae", "bgmshut");
					getSceneArray().get(getSceneArray().size() - 1).shutMusic();	
				}
		}catch(Exception e){
			e.printStackTrace();
		}

		if(this.isGameLoaded()){
		    // Ends the whole process once the game has loaded.
		    System.exit(0);
		}


	}

	@Override
	public void onGameCreated() {
		super.onGameCreated();
	}

	@Override
	protected void onResume() { 
		super.onResume();
	    System.gc();
	    
		try{
			if(getSceneArray() != null)
				if(getSceneArray().get(getSceneArray().size() - 1) != null){
					getSceneArray().get(getSceneArray().size() - 1).restartMusic();	
				}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public synchronized void onResumeGame() {
		if (this.mEngine != null) {
			// The base resume runs only after the engine exists.
			super.onResumeGame();
		}
	}

	// on backkey pressed
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			switch(event.getKeyCode()){
			case KeyEvent.KEYCODE_BACK:
				if(BackOK){
					// The back key goes to the first scene in the list, not the last, and is
					// always reported as handled.
					this.getSceneArray().get(0).dispatchKeyEvent(event);
					return true;
				}
				break;
			}
		}
		return false;
	}




	@Override
	protected int getLayoutID() {
		return R.layout.activity_main;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.renderview;
	}

	@Override
	public void refreshRunningScene(KeyListenScene RunningScene) {

	}

	@Override
	public void appendScene(KeyListenScene RunningScene) {
		this.getSceneArray().add(RunningScene);
	}

	@Override
	public void backToInitial() {
		// Empties the scene list, so the lifecycle methods above find no current scene until
		// appendScene is called again.
		this.getSceneArray().clear();
	}

	//ad

	IconLoader<Integer> myIconLoader;
	private InterstitialAd interstitial;
	AdView adv;
	LinearLayout lad;
	AdRequest adRequest;
	Intent intent;
	@Override
	public void Ad_call(){
		runOnUiThread(new  Runnable() {
            public void run() {
        		if(myIconLoader != null){
        			// Loading starts and the five icon cells are shown only if the loader was
        			// built in onCreateScene.
        			myIconLoader.startLoading();
        			( findViewById(R.id.myCell1)).setVisibility(View.VISIBLE);
                    ( findViewById(R.id.myCell2)).setVisibility(View.VISIBLE);
                    ( findViewById(R.id.myCell3)).setVisibility(View.VISIBLE);
                    ( findViewById(R.id.myCell4)).setVisibility(View.VISIBLE);
                    ( findViewById(R.id.myCell5)).setVisibility(View.VISIBLE);
        		}
            }
        });
	}
	@Override
	public void Ad_stop(){
		runOnUiThread(new  Runnable() {
            public void run() {
        		if(myIconLoader != null){
        			myIconLoader.stopLoading();
        			( findViewById(R.id.myCell1)).setVisibility(View.GONE);
                    ( findViewById(R.id.myCell2)).setVisibility(View.GONE);
                    ( findViewById(R.id.myCell3)).setVisibility(View.GONE);
                    ( findViewById(R.id.myCell4)).setVisibility(View.GONE);
                    ( findViewById(R.id.myCell5)).setVisibility(View.GONE);
        		}
            }
        });
	
	}
	@Override
	public void intAd_call(){
		runOnUiThread(new  Runnable() {
            public void run() {
        		// The counter goes up on every call, and an ad is shown only when one has loaded
        		// and the count is at least 5. Example: 4 becomes 5, a loaded ad is shown and the
        		// count goes back to 0; if no ad has loaded, the count stays at 5 and the next
        		// call tries again at 6.
        		pd.intadc++;
        		interstitial.loadAd(adRequest);
        		if(interstitial.isLoaded() && pd.intadc >= 5){
        			interstitial.show();
        			pd.intadc = 0;	
        		}else{
        			Log.d("ar",pd.intadc + " isl:" + interstitial.isLoaded());
        		}
        		// The counter is saved on every call, so it is kept across restarts.
        		SPUtil.getInstance(MainActivity.this).save_intadc(pd);	
            }
        });
	}
	@Override
	public void Wall_call(){
		// Adds the wall id to the shared intent and starts the activity created in onCreateScene.
		intent.putExtra("id", "YOUR_WALL_ID");
		startActivity(intent);
	}
	@Override
	public void ADmob_call(){
		runOnUiThread(new  Runnable() {
            public void run() {
        		// Both the banner and its container are shown; hiding only the container would
        		// still leave the banner's own visibility set.
        		adv.setVisibility(View.VISIBLE);	
        		lad.setVisibility(View.VISIBLE);	
            }
		});
	}
	@Override
	public void ADmob_stop(){
		runOnUiThread(new  Runnable() {
            public void run() {
        		adv.setVisibility(View.GONE);	
        		lad.setVisibility(View.GONE);
            }
        });
	}
}
