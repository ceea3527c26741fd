/*
 * Base activity that owns the camera, resources, scene list and the player and game data.
 * onCreateResources creates the ResourceUtil instance and the scene list, so their getters return
 * null before it runs. Subclasses supply scene switching and ad calls.
 */
package isy.ogn.memol.mld;

import java.util.ArrayList;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.ui.activity.SimpleLayoutGameActivity;

public abstract class MultiSceneActivity extends SimpleLayoutGameActivity {
	public BoundCamera camera;
	private ResourceUtil mResourceUtil;
	public PlayerData pd;
	public GameData gd;
	private ArrayList<KeyListenScene> mSceneArray;

	@Override
	protected void onCreateResources() {
		// リソース準備
		this.mResourceUtil = ResourceUtil.getInstance(this);
		// シーン簡易管理
		this.mSceneArray = new ArrayList<KeyListenScene>();
	}

	public ResourceUtil getResourceUtil(){
		return this.mResourceUtil;
	}

	public ArrayList<KeyListenScene> getSceneArray(){
		return this.mSceneArray;
	}

	public void GameFinish(){
		// onGame is cleared before save_all so the stored state records no game in progress; pd
		// and gd must already be set here.
		pd.onGame = false;
		SPUtil.getInstance(this).save_all(pd, gd);
		finish();
	}

	public abstract void appendScene(KeyListenScene scene);
	public abstract void refreshRunningScene(KeyListenScene scene);
	public abstract void Ad_call();
	public abstract void ADmob_call();	//AdMob広告
	public abstract void ADmob_stop();	//AdMob広告
	public abstract void Ad_stop();
	public abstract void backToInitial();
	public abstract void intAd_call();
	public abstract void Wall_call();
}
