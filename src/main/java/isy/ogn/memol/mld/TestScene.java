/*
 * A scene with a magenta background that shows one sprite from "common/bt_yes.png" at the top-left
 * corner. After 0.1 seconds a timer moves the phase from WAIT to MAIN and starts a repeating
 * timer. That timer logs one message once the texture region exists. The back key finishes the
 * activity, and a touch release or cancel clears lastbt. The music controls do nothing while bgm
 * is null.
 */
package isy.ogn.memol.mld;

import android.view.KeyEvent;

import java.util.Random;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TextureRegion;

public class TestScene extends KeyListenScene implements IOnSceneTouchListener {
	
	private GameData gameData;
	private PlayerData playerData;
	
	private PHASE phase;
	
	private final String fileName="tmp";
	
	private BitmapTextureAtlas mBitmapTextureAtlas;
	private TextureRegion mTestRegion;
	private BitmapTextureAtlas mBitmapTextureAtlas2;
	private TextureRegion mTestRegion2;
	
	private Random random=new Random();
	Sprite sp;
	boolean on=false;
	// コンストラクタ
	public TestScene(MultiSceneActivity baseActivity) {
		super(baseActivity);
		init();
	}
	@Override
	public void init() {
		// The colour components are red 1, green 0, blue 1, which gives magenta.
		setBackground(new Background(1,0,1));
		//スプライトのロード
		phase=PHASE.WAIT;
		gameData=getBaseActivity().gd;
		playerData=getBaseActivity().pd;
		
		mBitmapTextureAtlas=new BitmapTextureAtlas(getBaseActivity().getTextureManager(), 512,512);
		mTestRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, getBaseActivity(), "common/bt_yes.png", 0,0);
		// The atlas load is posted to the UI thread, so the sprite below is built before that
		// Runnable is sure to have run.
		ma.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mBitmapTextureAtlas.load();
			}
		});
		sp=new Sprite(0,0,mTestRegion,getBaseActivity().getVertexBufferObjectManager());
		attachChild(sp);
		sortChildren();
		
		setOnSceneTouchListener(this);
		
		
		// waitTimer is a field initialiser, which runs after super() and before the constructor
		// calls init(), so it is already non-null here.
		registerUpdateHandler(waitTimer);
	}
	public TimerHandler waitTimer=new TimerHandler(0.1f, new ITimerCallback() {
		@Override
		public void onTimePassed(TimerHandler pTimerHandler) {
			phase=PHASE.MAIN;
			// 0.0166666667 s is about 1/60 s, so the check repeats about sixty times a second.
			// Because of the on flag, the log line fires only once. mTestRegion is set in init, so
			// the first tick already logs.
			registerUpdateHandler(new TimerHandler(0.0166666667f,true,new ITimerCallback() {
				@Override
				public void onTimePassed(TimerHandler pTimerHandler) {
					if(!on){
						if(mTestRegion!=null){
							LOGd("この俺に");
							on=true;
						}
					}
				}
			}));
		}
	});
	
	private enum PHASE{
		WAIT,MAIN;
	}
	@Override
	public void prepareSoundAndMusic() {

	}
	// 戻るボタン
	@Override
	public boolean dispatchKeyEvent(KeyEvent pKeyEvent) {
		if (pKeyEvent.getAction() == KeyEvent.ACTION_DOWN) {
			if (pKeyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				getBaseActivity().finish();
			}
		}
		// Returns false for every key, so the event is never marked as consumed.
		return false;
	}
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pte) {
		final float x=pte.getX();
		final float y=pte.getY();
		
		final POS p=new POS(x,y);
		// Clears lastbt only when the touch ends or is cancelled.
		if(pte.getAction()==TouchEvent.ACTION_UP||pte.getAction()==TouchEvent.ACTION_CANCEL){
			lastbt=null;
		}
		return false;
	}
	

	@Override
	public void stopMusic() {
		// bgm stays null unless something assigns it, so each music call checks it first.
		if(bgm!=null)
		bgm.pause();
	}
	@Override
	public void restartMusic() {
		if(bgm!=null)
		bgm.play();
	}
	@Override
	public void shutMusic() {
		if(bgm!=null)
		bgm.stop();
	}

	public void saveandloatest(){
	}
}
