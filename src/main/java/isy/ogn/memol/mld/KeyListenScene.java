/*
 * Base class for the game's scenes. It ties a scene to the hosting activity's game data, player
 * data, camera and resource loader, and gives layout, text, sprite, music and intent helpers. The
 * constructor copies state from the activity and then calls the subclass's prepareSoundAndMusic.
 * Setup, key handling and music pause and resume are left to subclasses, which the activity calls
 * on lifecycle events. Background music is one static field shared by all scenes, so playBGM,
 * stopBGM, shutMusic and fadeoutMusic in any scene act on the same track.
 */
package isy.ogn.memol.mld;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;

import java.util.ArrayList;

import org.andengine.audio.music.Music;
import org.andengine.engine.camera.BoundCamera;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.HorizontalAlign;

public abstract class KeyListenScene extends Scene {

	/**
	 * Set once in the constructor; ma below holds the same reference and is what most helpers use.
	 */
	private MultiSceneActivity baseActivity;
	public POS pos;
	public boolean canTouch;
	public Sprite lastbt;
	public GameData gd;
	public PlayerData pd;
	public MySoundPool msp;
	/**
	 * Static, so a track set by one scene is still seen and controlled by the next scene.
	 */
	public static Music bgm;
	public MyTextureRegion[] mtr;

	public MultiSceneActivity ma;
	public BoundCamera mycam;
	/**
	 * Both lists start empty here; filling and clearing them is left to subclasses.
	 */
	public ArrayList<IEntity> delsp;
	public ArrayList<IEntity> Huddelsp;
	public HUD myhud;
	/**
	 * Touch areas bind on ACTION_DOWN, so move and up events keep going to the area first touched
	 * even after the finger leaves it.
	 */
	public KeyListenScene(MultiSceneActivity pba) { 
		this.setTouchAreaBindingOnActionDownEnabled(true);
		baseActivity = pba;
		gd = baseActivity.gd;
		pd = baseActivity.pd;
		this.ma = this.getBaseActivity();

		// This runs before the subclass constructor body and its field initializers, so an
		// override can use gd, pd and ma but not the subclass's own fields.
		this.prepareSoundAndMusic();

		lastbt = null;
		canTouch = true;

		// The camera comes from the activity, where MainActivity builds it as 800 by 480.
		mycam = ma.camera;
		delsp = new ArrayList<IEntity>();
		Huddelsp = new ArrayList<IEntity>();
	}

	public abstract void init();

	public abstract void prepareSoundAndMusic();

	public abstract boolean dispatchKeyEvent(KeyEvent pKeyEvent);

	public abstract void stopMusic();

	public abstract void restartMusic();

	public MultiSceneActivity getBaseActivity() {
		return baseActivity;
	}

	/**
	 * Clearing the shared reference also makes any running fadeoutMusic handler unregister itself
	 * on its next tick.
	 */
	public void shutMusic() {
		if (bgm != null)
			bgm = null;
		if (msp != null) {
			msp.release();
		}
	}

	/**
	 * Example: with an 800 by 480 camera and a 100 by 50 sprite, the position becomes (350, 215).
	 */
	public Sprite placeToCenter(Sprite sp) {
		sp.setPosition(baseActivity.getEngine().getCamera().getWidth() / 2
				- sp.getWidth() / 2, baseActivity.getEngine().getCamera().getHeight() / 2
				- sp.getHeight() / 2);
		return (sp);
	}

	public Sprite placeToCenterX(Sprite sp, float y) {
		sp.setPosition(baseActivity.getEngine().getCamera().getWidth() / 2
				- sp.getWidth() / 2, y);
		return (sp);
	}

	public Sprite placeToCenterY(Sprite sp, float x) {
		sp.setPosition(x, baseActivity.getEngine().getCamera().getHeight() / 2
				- sp.getHeight() / 2);
		return (sp);
	}

	/**
	 * x and y give the sprite's center, not its top-left corner: (400, 240) with a 100 by 50
	 * sprite puts the corner at (350, 215).
	 */
	public Sprite placeSet_Center(Sprite sp, float x, float y) {
		sp.setPosition(x - sp.getWidth() / 2, y - sp.getHeight() / 2);
		return (sp);
	}

	/**
	 * The text starts empty, and maxCharacters sets how many characters later setText calls can
	 * hold.
	 */
	public Text getTEXT_L(Font font, int maxCharacters) {
		return new Text(0, 0, font, "", maxCharacters, new TextOptions(
				AutoWrap.NONE, 0, HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager());
	}

	public Text getTEXT_C(Font font, int maxCharacters) {
		return new Text(0, 0, font, "", maxCharacters, new TextOptions(
				AutoWrap.NONE, 0, HorizontalAlign.CENTER), getBaseActivity().getVertexBufferObjectManager());
	}

	public void LOGd(String str) {
		Log.d("ae", str);
	}

	/*
	 * Centers sp_b horizontally on sp_a.
	 */
	public void adjustCenter_X(RectangularShape sp_a, RectangularShape sp_b) {
		sp_b.setX(sp_a.getX() + sp_a.getWidth() / 2
				- sp_b.getWidth() / 2);
	}

	/**
	 * Vertical counterpart of adjustCenter_X: it moves only sp_b's Y.
	 */
	public void adjustCenter_Y(RectangularShape sp_a, RectangularShape sp_b) {
		sp_b.setY(sp_a.getY() + sp_a.getHeight() / 2
				- sp_b.getHeight() / 2);
	}
	/**
	 * Example: base at x 100 with width 200 and a put shape of width 50 gives x = 100 + 100 - 25 =
	 * 175, with Y done the same way.
	 */
	public void adjustCenter(RectangularShape sp_base, RectangularShape sp_put) {
		sp_put.setX(sp_base.getX() + sp_base.getWidth() / 2
				- sp_put.getWidth() / 2);
		sp_put.setY(sp_base.getY() + sp_base.getHeight() / 2
				- sp_put.getHeight() / 2);
	}

	/**
	 * bgm must already be set; the volume is worked out from the player's stored setting through
	 * gd.getVolume.
	 */
	public void playBGM(boolean isLooping) {
		bgm.setLooping(isLooping);
		bgm.setVolume(gd.getVolume(pd.vol_bgm));
		bgm.play();
	}

	/**
	 * Does nothing when no track is set; otherwise every track held by the music manager is
	 * released, not only bgm.
	 */
	public void stopBGM() {
		if (bgm != null) {
			this.ma.getMusicManager().releaseAll();
			bgm = null;
		}
	}
	/**
	 * Each 1/60 s tick lowers the volume by time/60. Example: time 1.0 takes about 60 ticks to go
	 * from full volume to 0. The handler repeats until the track stops or the shared reference is
	 * dropped, then unregisters itself.
	 */
	public void fadeoutMusic(float time) {
		float vl = time / 60;
		ITimerCallback t = new ITimerCallback() {
			public void onTimePassed(final TimerHandler pTimerHandler) {
				if (bgm == null) {
					unregisterUpdateHandler(pTimerHandler);
					return;
				}
				bgm.setVolume(bgm.getVolume() - vl);
				// Stops only once the volume drops strictly below zero, then removes this handler
				// so it stops ticking.
				if (bgm.getVolume() < 0.00f) {
					bgm.stop();
					unregisterUpdateHandler(pTimerHandler);
				}
			}
		};
		// The handler is registered on this scene, so it runs only while this scene is being
		// updated.
		this.registerUpdateHandler(new TimerHandler(1 / 60f, true, t));
	}
	
	/**
	 * Hands the parsed URI to any activity that handles ACTION_VIEW.
	 */
	public void callURL(String url){
		Uri uri = Uri.parse(url); 
		Intent in = new Intent(Intent.ACTION_VIEW, uri );
		getBaseActivity().startActivity(in);
	}

	/**
	 * Builds the asset path from its parts: getsp("main", "bt") asks for "main/bt.png".
	 */
	public Sprite getsp (String dirName,String pngName){
		return this.ma.getResourceUtil().getSprite(dirName+"/"+pngName+".png");
	}
	public Sprite getspj (String dirName,String pngName){
		return this.ma.getResourceUtil().getSprite(dirName+"/"+pngName+".jpg");
	}
	public Sprite getsp (TextureRegion tr){
		return new Sprite(0, 0, tr, this.ma.getVertexBufferObjectManager());
	}
	/**
	 * wnum and hnum are passed to the resource loader unchanged.
	 */
	public AnimatedSprite getanisp (String dirName,String pngName,int wnum,int hnum){
		return this.ma.getResourceUtil().getAnimatedSprite(dirName+"/"+pngName+".png",wnum,hnum);
	}
	public AnimatedSprite getanispj (String dirName,String pngName,int wnum,int hnum){
		return this.ma.getResourceUtil().getAnimatedSprite(dirName+"/"+pngName+".jpg",wnum,hnum);
	}
	public AnimatedSprite getanisp (TiledTextureRegion ttr){
		return new AnimatedSprite(0, 0, ttr, this.ma.getVertexBufferObjectManager());
	}
	/**
	 * Passes this scene to the button sprite so it is bound to this scene.
	 */
	public BTsprite getbtsp (String dirName,String pngName){
		return this.ma.getResourceUtil().getBTsp(dirName+"/"+pngName+".png",this);
	}
	public BTsprite getbtsp (TextureRegion tr){
		return new BTsprite(0, 0, tr,this);
	}
	public BTanisp getbtanisp (String dirName,String pngName,int wnum,int hnum){
		return this.ma.getResourceUtil().getBTanisp(dirName+"/"+pngName+".png",wnum,hnum,this);
	}
	public BTanisp getbtanisp (TiledTextureRegion ttr){
		return new BTanisp(0, 0, ttr,this);
	}
	
	/**
	 * Same as getsp with the folder fixed to "common".
	 */
	public Sprite getCommonsp (String pngName){
		return this.ma.getResourceUtil().getSprite("common/"+pngName+".png");
	}
	public AnimatedSprite getCommonanisp (String pngName,int wnum,int hnum){
		return this.ma.getResourceUtil().getAnimatedSprite("common/"+pngName+".png",wnum,hnum);
	}
	public BTsprite getCommonbtsp (String pngName){
		return this.ma.getResourceUtil().getBTsp("common/"+pngName+".png",this);
	}
	public BTanisp getCommonbtanisp (String pngName,int wnum,int hnum){
		return this.ma.getResourceUtil().getBTanisp("common/"+pngName+".png",wnum,hnum,this);
	}
	
	/**
	 * Sends plain text as an ACTION_SEND intent, so the user picks which app receives it.
	 */
	public void sendTweet(String shareText) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		getBaseActivity().startActivity(sendIntent);
	}
}
