/*
 * Runs the title screen on a fixed 800x480 view. It shows a logo, a character sprite that keeps
 * crossing right to left, a ground strip, two buttons cut from one tiled texture, and a logo
 * button. Touches are ignored until waitTimer moves the phase from WAIT to MAIN after 0.6 s. In
 * MAIN, a touch-down lets each button check the touch and the release picks the action. The first
 * button fades in a white screen and then switches to a scene chosen from player data. The second
 * shows an info overlay that the next touch-down closes, and the logo button opens a web page
 * through an Intent.
 */
package isy.ogn.memol.mld;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import org.andengine.audio.music.MusicFactory;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.modifier.IModifier;

public class TitleScene extends KeyListenScene implements IOnSceneTouchListener{
	/**
	 * WAIT blocks all input until waitTimer fires. MOVE is set once the start fade begins, so no
	 * button is handled again. INFO lasts while the overlay is attached.
	 */
	private enum PHASE{WAIT,MAIN,MOVE,INFO}
	private PHASE phase;
	private final String folderName="title";
	private Sprite sp_title;
	private AnimatedSprite sp_memol;
	private BTsprite[] bt_title;
	private BTsprite bt_isy;//ロゴをタッチでサイトを開く
	private Text text_info;
	private Rectangle rect_info,rect_ground;
	/**
	 * Three ground tiles are placed at x = 0, 400 and 800.
	 */
	private Sprite[] grounds=new Sprite[3];
	private TiledTextureRegion ttr_bts;


	//======================================================================
	//INIT
	//======================================================================

	public TitleScene(MultiSceneActivity baseActivity){
		super(baseActivity);
		bt_title=new BTsprite[2];
		init();
	}
	@Override
	public void init(){
//================CHASE
		myhud=new HUD();mycam.setHUD(myhud);
		// Any chase target on the camera is cleared before it is reset and pinned to 800x480.
		// Bounds are set but left disabled.
		mycam.setChaseEntity(null);mycam.reset();
		mycam.set(0,0,800,480);
		mycam.setBounds(0, 0, 800, 480);mycam.setBoundsEnabled(false);
		getBaseActivity().Ad_stop();
		setBackground(new Background(0,0,0));//backcolor

		phase=PHASE.WAIT;

		sp_title=getsp(folderName, "titlerogo");
		sp_title.setPosition(400-sp_title.getWidth()/2, 20);
		attachChild(sp_title);

		sp_memol=getanisp("area", "memol", 2, 1);
		sp_memol.setPosition(800, 300);
		// Over 7 s the sprite moves from x=800 to minus its own width, so it leaves the left edge
		// fully before the loop restarts it at 800.
		sp_memol.registerEntityModifier(new LoopEntityModifier(new MoveXModifier(7, 800, -sp_memol.getWidth())));
		sp_memol.animate(400, true);
		attachChild(sp_memol);

		rect_ground=new Rectangle(0, 380, 800, 100, ma.getVertexBufferObjectManager());
		rect_ground.setColor(0, 0, 0);
		attachChild(rect_ground);

		for (int i = 0; i < grounds.length; i++) {
			grounds[i]=getsp("area", "ground");
			grounds[i].setPosition(i*400+0, 370);
			attachChild(grounds[i]);
		}

		// An animated sprite is built here only to borrow its two-tile region, and tile i becomes
		// the texture of button i.
		ttr_bts=(TiledTextureRegion)getanisp("title", "bt_title", 1, 2).getTiledTextureRegion();
		for (int i = 0; i < bt_title.length; i++) {
			bt_title[i]=getbtsp((TextureRegion)ttr_bts.getTextureRegion(i));
			attachChild(bt_title[i]);
			bt_title[i].setY(190);
		}
		bt_title[0].setX(80);
		// The right button mirrors the left one's 80 px margin. With a width of 200 it sits at
		// 800-80-200 = 520.
		bt_title[1].setX(800-bt_title[0].getX()-bt_title[1].getWidth());

		// rect_info and text_info are built here but not attached. The info button attaches them,
		// and a touch-down in INFO detaches them.
		rect_info=new Rectangle(0, 0, 800, 480, ma.getVertexBufferObjectManager());
		rect_info.setColor(0, 0, 0);
		rect_info.setAlpha(0.9f);

		text_info=getTEXT_C(gd.font_ui_mid, 400);
		text_info.setColor(1, 1, 1);
		text_info.setText(
				"6000万光年離れた未開の惑星に\n"
				+"派遣された生体兵器MEMOLくん。\n"
				+"この惑星に存在する資源を発見し尽くすのが\n"
				+"彼の目的であり、ゲームの目的です。\n\n"
				+"フィールドには様々な資源、アイテムが\n"
				+"落ちていますが、それらには当然名前もなく\n"
				+"どのような効果があるのかも分かりません。\n"
				+"食べたり投げたり色々試してみて、\n"
				+"自分で名前を付けたり効果を記述したりと\n"		
				+"メモしながらアイテムを活用していきます。\n"
				+"生物もうろついていますが、彼らも重要な資源です。\n"
				+"やっつけてアイテムを獲得しましょう。\n\n"
				+"タッチで概要を閉じます");
		// Centring uses the width measured after the text is set, so it must come after setText.
		text_info.setPosition(400-text_info.getWidth()/2, 30);

		bt_isy=getbtsp("title", "isyrogo");
		bt_isy.setPosition(680, 400);
		attachChild(bt_isy);

		// Orders the children by z-index once everything is attached.
		sortChildren();
		setOnSceneTouchListener(this);
		// Until this timer fires, the phase stays WAIT and touches are ignored.
		registerUpdateHandler(waitTimer);
	}
	
	/**
	 * Fires once after 0.6 s and opens button input by switching to MAIN.
	 */
	public TimerHandler waitTimer=new TimerHandler(0.6f, new ITimerCallback() {
		@Override
		public void onTimePassed(TimerHandler pTimerHandler) {
			phase=PHASE.MAIN;
			registerUpdateHandler(new TimerHandler(1/60f, true, new ITimerCallback() {
				@Override
				public void onTimePassed(TimerHandler pTimerHandler) {
				}
			}));
		}
	});
	
	
	@Override
	public void prepareSoundAndMusic(){
		try {
			// bgm is created and started only while it is null. The sound pool below is rebuilt on
			// every call.
			if(bgm==null){
				LOGd("bgmLoad");
				bgm = MusicFactory.createMusicFromAsset(this.getBaseActivity().getMusicManager(), this.getBaseActivity(), "field.ogg");
				playBGM(true);
			}
			
			msp=new MySoundPool(2, pd);
			// The file names are passed in this order. Touch handling only ever plays index 0.
			String[] s={"press.mp3","cancel.mp3"};
			msp.load(ma, s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e){
		if (e.getAction() == KeyEvent.ACTION_DOWN){
			if(e.getKeyCode() == KeyEvent.KEYCODE_BACK){
				getBaseActivity().GameFinish();
			}
		}
		// The key event is always reported as unhandled, even after GameFinish is called.
		return false;
	}
	//======================================================================
	//タッチ
	//======================================================================
	@Override
	public boolean onSceneTouchEvent(Scene pScene, final TouchEvent pte) {
		final float x=pte.getX();
		final float y=pte.getY();
		// The touch point is stored in the inherited pos field before any button checks it.
		pos=new POS(x, y);

		// A down in MAIN arms the buttons. In INFO, any down closes the overlay and returns to
		// MAIN.
		if(pte.getAction()==TouchEvent.ACTION_DOWN){
			if(phase==PHASE.MAIN){
				bt_title[0].checkTouch();
				bt_title[1].checkTouch();
				bt_isy.checkTouch();
			}else if(phase==PHASE.INFO){
				phase=PHASE.MAIN;
				detachChild(rect_info);
				detachChild(text_info);
			}
		}else if(pte.getAction()==TouchEvent.ACTION_UP
				||pte.getAction()==TouchEvent.ACTION_CANCEL){
			if(phase==PHASE.MAIN){
				if(bt_title[0].checkRelease()){
					// MOVE is set at once, so further releases during the fade do nothing.
					phase=PHASE.MOVE;
					msp.play(0);
					Rectangle rect=new Rectangle(0, 0, 800, 480, ma.getVertexBufferObjectManager());
					rect.setColor(1, 1, 1);
					// The white rectangle fades from alpha 0 to 1 over 1 s, then waits 0.1 s. The
					// delay's finish listener does the scene switch.
					rect.registerEntityModifier(new SequenceEntityModifier(
							new AlphaModifier(1, 0, 1),
							new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener() {
								@Override
								public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
								@Override
								public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
									// Music, sounds and textures are released before the next
									// scene is constructed.
									stopBGM();
									msp.release();
									ma.getResourceUtil().resetAllTexture();
									KeyListenScene nextScene=null;
									// A tutop of 0 always leads to the tutorial. Otherwise area
									// 100 leads to the tutorial, -1 to home, 1000 to the map, and
									// any other value to an area scene.
									if(pd.tutop==0){
										nextScene=	new TutorialScene(ma);
									}else{
										if(pd.area==100){
											nextScene=	new TutorialScene(ma);
										}else if(pd.area==-1){
											nextScene=	new HomeScene(ma);
										}else if(pd.area==1000){
											nextScene=	new MapScene(ma);
										}else{
											nextScene=	new AreaScene(ma);
										}
									}
									// The scene list is emptied, so the new scene becomes its only
									// entry.
									ma.getSceneArray().clear();
									ma.appendScene(nextScene);
									ma.getEngine().setScene(nextScene);
								}
							})));
					attachChild(rect);
				}else if(bt_title[1].checkRelease()){
					msp.play(0);
					phase=PHASE.INFO;
					attachChild(rect_info);
					attachChild(text_info);
					ma.ADmob_stop();
				}else if(bt_isy.checkRelease()){
					// The page opens in an external activity through ACTION_VIEW.
					Uri uri=Uri.parse("http://blog.example/");
					Intent in=new Intent(Intent.ACTION_VIEW,uri);
					getBaseActivity().startActivity(in);
				}
			}
			// lastbt is cleared on every up or cancel, whatever the phase.
			lastbt=null;
		}
		return false;
	}

	@Override
	public void stopMusic(){
		if(bgm!=null){
			bgm.pause();
		}
	}
	@Override
	public void restartMusic(){
		if(bgm!=null){
			bgm.play();
		}
	}

}
