/*
 * Runs a side-scrolling tutorial field where the player character walks left and right, inspects
 * field items and monsters, and is led through scripted events chosen by pd.tutop. init builds the
 * camera, parallax background, wrapping ground tiles, item and monster sprites from the pd.fic and
 * pd.fmc tables, HUD buttons and a texture cache, and waitTimer then starts the first phase. One
 * PHASE value, changed by onManagedUpdate, onSceneTouchEvent and modifier callbacks, decides which
 * per-frame logic and touches take effect. Progress is saved through SPUtil, and walking off the
 * left edge or confirming a fight replaces the scene with MapScene or TutoBattleScene.
 */
package isy.ogn.memol.mld;

import android.view.KeyEvent;

import java.text.NumberFormat;
import java.util.Random;

import org.andengine.audio.music.MusicFactory;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveByModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.ParallaxBackground;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseQuartOut;

/**
 * Registers itself as its own scene touch listener in init; inherited fields such as pd, gd, ma,
 * mycam and myhud are used throughout.
 */
public class TutorialScene extends KeyListenScene implements IOnSceneTouchListener
{
	/**
	 * Asset group name passed to getsp, getanisp and getbtsp for every area sprite.
	 */
	private final String areaName = "area";
	
	/**
	 * Z indices applied before sortChildren; a larger value is drawn above a smaller one, so the
	 * black wipe (100) covers everything and the ground rectangle (19) sits just under the ground
	 * tiles (20).
	 */
	private final int ZTAG_BACK1 = 2;
	private final int ZTAG_ITEM = 4;
	private final int ZTAG_MONSTER = 5;
	private final int ZTAG_MEMOL = 10;
	private final int ZTAG_GROUNDRECT = 19;
	private final int ZTAG_GROUND = 20;
	private final int ZTAG_UI = 30;
	private final int ZTAG_BT = 40;
	private final int ZTAG_CHECKS = 50;
	private final int ZTAG_TUTO = 60;
	private final int ZTAG_SINGLE = 70;
	private final int ZTAG_BLACK = 100;
	
	private EventClass eventClass;
	private CheckItemClass checkItemClass;
	private UIclass uiClass;
	
	private MemolStatus ms;
	
	private Rectangle rect_ground;
	private Sprite[] grounds = new Sprite[3];
	private Sprite uis;
	private int width;
	private Text text_singles;
	private Text text_colname;
	private Sprite window_singles;
	private BTsprite[] bt_picks = new BTsprite[3];
	private BTsprite[] bt_vs = new BTsprite[2];
	private BTsprite[] item;
	/**
	 * Index into item of the field item under the character this frame, or -1 when none;
	 * colMonsteLink does the same for monster and is only set while no item is selected.
	 */
	private int colItemLink;
	private int colMonsteLink;
	/**
	 * Each entry pairs a number a, used to index pd.imd, pd.mmd and texture names, with b, the
	 * index of the source slot in pd.fic or pd.fmc, so picking or fighting can update the saved
	 * slot.
	 */
	private Val2[] link_item;
	private Val2[] link_monster;
	private FieldWalkMonsterClass[] monster;
	private TemporarySpriteClass temporarySpriteClass;
	private BTsprite bt_siraberu;
	private TiledTextureRegion ttr_back;
	ParallaxBackground parallaxBackground;
	private TiledTextureRegion ttr_picks;
	private AnimatedSprite sp_memol;
	private Sprite sp_window_min;
	private NumberFormat nfNum = NumberFormat.getNumberInstance();
	/**
	 * Set by a press in the left or right 200 px band and cleared on release, cancel, a slide into
	 * the middle band or a tutorial checkpoint; onManagedUpdate walks the character while one is
	 * true.
	 */
	boolean leftHeld;
	boolean rightHeld;
	private Sprite tmpsp;
	private Random random = new Random();
	private Rectangle[] rect_vs = new Rectangle[2];
	private TiledTextureRegion ttr_vs;
	private Sprite[] back_sp = new Sprite[2];

	/**
	 * WAIT, ACTION and MOVE have no branch in either handler, so they freeze the character and
	 * ignore touches while a timer, animation or scene switch runs.
	 */
	private enum PHASE{
		WAIT,
		MAIN,
		MOVE,
		PICK,
		VS,
		CHECKING,
		MENU,
		EVENT,
		ACTION,
		ERR0,
		ERR1,
		BACKING,
		ERR2,
		ERRDEAD,
	}
	private PHASE phase;

	
	/**
	 * Builds the whole scene through init during construction; the phase stays WAIT until
	 * waitTimer fires 1.6 s later.
	 */
	public TutorialScene(MultiSceneActivity baseActivity){
		super(baseActivity);
		init();
	}

	@Override
	public void init(){
		ma.ADmob_stop();
		
		// This area number matches the AreaData(100, ...) created on the next line when no
		// area data is loaded yet.
		pd.area = 100;
		
		// Area data is created only when none exists, so data already loaded is kept.
		if(gd.ad == null)gd.ad = new AreaData(100,ma);
		
		ttr_back = (TiledTextureRegion)getanisp(areaName,"back_tuto",1,2).getTiledTextureRegion();

		//ParralaxLayer
		this.attachChild(new ParallaxLayer(mycam, true, 4000));
		
		//back
		parallaxBackground = new ParallaxBackground(0.0f, 0.0f, 0.0f);
		// Layer factors -0.1 and -0.4 make tile 1 drift slower than tile 0 as setParallaxValue
		// follows the character's x.
		parallaxBackground.attachParallaxEntity(new ParallaxBackground.ParallaxEntity(-0.1f, getsp((TextureRegion)ttr_back.getTextureRegion(1))));
		parallaxBackground.attachParallaxEntity(new ParallaxBackground.ParallaxEntity(-0.4f, getsp((TextureRegion)ttr_back.getTextureRegion(0))));
		
		setBackground(parallaxBackground);

		//dataSet
		width = gd.ad.fd[pd.floor].width;
		LOGd("width:"+width);
		
		colItemLink = -1;
		colMonsteLink = -1;		
		
		//cam
		mycam = ma.camera;
		mycam.setBounds(0, 0, width, 480);
		mycam.setBoundsEnabled(true);
		// Detaches any HUD a previous scene left on the shared camera before attaching this
		// scene's own.
		mycam.setHUD(null);
		
		myhud = new HUD();
		mycam.setHUD(myhud);

		//MemolSet
		pd.ms.setStatus(gd,pd);
		ms = pd.ms;
		
		phase = PHASE.WAIT;
		//memol
		sp_memol = getanisp(areaName,"memol",2,1);
		// On the first step the character starts its own width plus 100 px left of floor 0's right
		// edge and above the screen at y -100, ready for the drop in waitTimer; later steps resume
		// at the saved ms.nowx on the ground line y 300.
		if(pd.tutop == 0){
			ms.nowx = gd.ad.fd[0].width - 100 - sp_memol.getWidth();
			sp_memol.setPosition(ms.nowx, -100);	
		}else{
			sp_memol.setPosition(ms.nowx, 300);	
		}
		sp_memol.setZIndex(ZTAG_MEMOL);
		attachChild(sp_memol);
		// Flipped means facing right in the walking code, so a start near the left end faces into
		// the field.
		if(sp_memol.getX()<400 - sp_memol.getWidth()/2){
			sp_memol.setFlippedHorizontal(true);
		}

		mycam.setChaseEntity(sp_memol);
		mycam.updateChaseEntity();
		
		
		//ground
		rect_ground = new Rectangle(0,380,800,100,ma.getVertexBufferObjectManager());
		rect_ground.setColor(0,0,0);
		rect_ground.setZIndex(ZTAG_GROUNDRECT);
		attachChild(rect_ground);
		
		// Three tiles 400 px apart cover 1200 px, the 800 px view plus one spare; they start
		// aligned to the floor's left or right end when the character is near that end, then any
		// tile wholly outside the view is shifted 1200 px to the other side.
		for(int i=0;i<grounds.length;i++){
			grounds[i] = getsp(areaName, "ground");
			grounds[i].setPosition(i*400+0,370);
			grounds[i].setZIndex(ZTAG_GROUND);
			attachChild(grounds[i]);
			if(sp_memol.getX()<400 - sp_memol.getWidth()/2){
				grounds[i].setX(i*400);
			}else if(sp_memol.getX()>width-400 - sp_memol.getWidth()/2){
				grounds[i].setX(width-400*3 + i*400);	
			}
			if(grounds[i].getX()+grounds[i].getWidth() < mycam.getCenterX()-400){
				grounds[i].setX(grounds[i].getX() + 400*3);
			}else if(grounds[i].getX() > mycam.getCenterX()+400){
				grounds[i].setX(grounds[i].getX() - 400*3);
			}
		}
		// On the first step every field item and monster slot is reset, then three items and one
		// monster are seeded at fixed x positions and vit is set to 40, so the tutorial always
		// starts from the same layout.
		if(pd.tutop == 0){
			//asiato Reset (60 field slots each)
			for(int i=0;i<pd.fimax;i++){
				pd.fic[i].reset();
			}
			for(int i=0;i<pd.fmmax;i++){
				pd.fmc[i].reset();
			}
			pd.fic[0].set(1800,0,0);
			pd.fic[1].set(1300,0,0);
			pd.fic[2].set(1200,2,0);
			pd.fmc[0].set(800,1,0);
			ms.vit = 40;
		}
		//Field品
		int in = 0;
		// Counts matching slots first so item and link_item can be sized exactly; a slot counts
		// only when its flag is set and it lies on the current floor.
		for(int i=0;i<pd.fimax;i++){
			if(pd.fic[i].flag && pd.fic[i].onFloor == pd.floor){
				in++;
			}
		}
		if(in != 0){
			item = new BTsprite[in];
			link_item = new Val2[in];
			int cc = 0;
			for(int i=0;i<pd.fimax;i++){
				if(pd.fic[i].flag && pd.fic[i].onFloor == pd.floor){
					item[cc] = getbtsp(areaName,"item");
					item[cc].setPosition(pd.fic[i].x, 200);
					item[cc].setZIndex(ZTAG_ITEM);
					attachChild(item[cc]);
					// Bob between y 200 and 180 each second; onManagedUpdate stops it while the
					// item is selected and restarts it afterwards.
					item[cc].registerEntityModifier(new LoopEntityModifier(new MoveYModifier(1.0f,200,180)));
					link_item[cc] = new Val2(pd.fic[i].num,i);
					cc++;
				}
			}
		}
		
		
		//FMC
		int mn = 0;
		for(int i=0;i<pd.fmmax;i++){
			if(pd.fmc[i].flag && pd.fmc[i].onFloor == pd.floor){
				mn++;
			}
		}
		if(mn != 0){
			monster = new FieldWalkMonsterClass[mn];
			link_monster = new Val2[mn];
			int cc = 0;
			for(int i=0;i<pd.fmmax;i++){
				if(pd.fmc[i].flag && pd.fmc[i].onFloor == pd.floor){			
					link_monster[cc] = new Val2(pd.fmc[i].num,i);
					// Monsters are built the same way as items, counted first and then created per
					// flagged slot on this floor, each switched to tutorial mode and animated.
					monster[cc] = new FieldWalkMonsterClass(this,link_monster[cc]);
					monster[cc].sp.setZIndex(ZTAG_MONSTER);
					attachChild(monster[cc].sp);
					monster[cc].setTuto();
					monster[cc].sp.animate(700,true);
					cc++;
				}
			}
		}
		//UI
		LOGd("test");
		uis = getsp(areaName,"al_clear");
		uis.setPosition(20,160);
		attachChild(uis);
		// Looping 1 s nudge, sliding 20 px to the left, then jumping back to 20.
		uis.registerEntityModifier(new LoopEntityModifier(new MoveXModifier(1.0f,20,0)));
		

		bt_siraberu = getbtsp(areaName,"bt_siraberu");
		// Centred in the 800 px HUD and hidden until an item or monster is under the character.
		bt_siraberu.setPosition(400-bt_siraberu.getWidth()/2, 120);
		bt_siraberu.setZIndex(ZTAG_BT);
		myhud.attachChild(bt_siraberu);
		bt_siraberu.setVisible(false);
		
		
		ttr_picks = (TiledTextureRegion)getanisp(areaName, "bt_picks",1,3).getTiledTextureRegion();
		// Menu buttons are built here but attached to the HUD only when a menu opens; pick buttons
		// stack 80 px apart at x 560, fight buttons 100 px apart.
		for(int i=0;i<bt_picks.length;i++){
			bt_picks[i] = getbtsp((TextureRegion)ttr_picks.getTextureRegion(i));
			bt_picks[i].setPosition(560,100+i*80);
		}
		ttr_vs = (TiledTextureRegion)getanisp(areaName, "bt_vs",1,2).getTiledTextureRegion();
		for(int i=0;i<bt_vs.length;i++){
			bt_vs[i] = getbtsp((TextureRegion)ttr_vs.getTextureRegion(i));
			bt_vs[i].setPosition(560,100+i*100);
		}
		sp_window_min = getsp(areaName,"window_min");
		sp_window_min.setPosition(80,100);

		
		text_colname = getTEXT_L(gd.font_ui,20);
		
		
		temporarySpriteClass = new TemporarySpriteClass(ma);
		



		window_singles = getCommonsp("window_single");
		window_singles.setPosition(400-window_singles.getWidth()/2,350);
		window_singles.setZIndex(ZTAG_SINGLE);
		// The message window and text start fully transparent; setSingles reveals and fades them.
		window_singles.setAlpha(0f);
		myhud.attachChild(window_singles);
		
		text_singles = getTEXT_C(gd.font_ui_mid,50);
		text_singles.setZIndex(ZTAG_SINGLE+1);
		text_singles.setAlpha(0f);
		myhud.attachChild(text_singles);

		eventClass = new EventClass(this,ZTAG_TUTO,0);
		checkItemClass = new CheckItemClass(this,ZTAG_CHECKS,ITEMMENUCALL.PICK,eventClass);
		

	
		mycam.updateChaseEntity();
		sortChildren();

		
		setOnSceneTouchListener(this);
		

		// Fires once after 1.6 s and moves the scene out of WAIT.
		registerUpdateHandler(waitTimer);
		
		//Vs
		for(int i=0;i<2;i++){
			rect_vs[i] = new Rectangle(0,0,800,240,ma.getVertexBufferObjectManager());
			rect_vs[i].setColor(0,0,0);
			rect_vs[i].setZIndex(ZTAG_BLACK);	
		}
		rect_vs[0].setPosition(-800,0);
		rect_vs[1].setPosition(800,240);
		

		
		//ChacheMake
		{
			// Collects up to 30 distinct item numbers, pocket items first (skipping -1 pocket
			// entries) then field items, and loads one texture region per number into mtr. Slots
			// fill from index 0 with no gaps, so the first nin entries are exactly the collected
			// numbers; a 31st distinct number finds no free slot and is left out. Example: pocket
			// 5, -1, 5 and field items 5 and 7 give slots 5, 7 and nin 2.
			int nin = 0;
			int[] slots = new int[30];
			for(int i=0;i<slots.length;i++){
				slots[i] = -1;
			}
			for(int i=0;i<pd.haveitemMax;i++){
				if(pd.pocketItem[i] != -1 &&  checkTR(slots,pd.pocketItem[i])){
					for(int j=0;j<30;j++){
						if(slots[j]==-1){
							slots[j] = pd.pocketItem[i];
							nin++;
							break;
						}
					}
				}
			}
			if(link_item!=null){
				for(int i=0;i<link_item.length;i++){
					if(checkTR(slots,link_item[i].a)){
						for(int j=0;j<30;j++){
							if(slots[j]==-1){
								slots[j] = link_item[i].a;
								nin++;
								break;
							}
						}
					}
				}
			}
			if(nin>0){
				mtr = new MyTextureRegion[nin]; 
				for(int i=0;i<mtr.length;i++){
					mtr[i] = new MyTextureRegion();
					mtr[i].num = slots[i];
					mtr[i].tr = (TextureRegion)getsp("item","item_"+mtr[i].num).getTextureRegion();
					LOGd("tr:"+mtr[i].num);
				}
			}	
			
		}		
		
		// With tutop 0 the UI is created later, when the first event reports 1 in
		// onSceneTouchEvent.
		if(pd.tutop!=0){
			uiClass = new UIclass(this,ZTAG_UI);
		}
		// Clamps the parallax value to the band the walking code also uses, from 400 minus half
		// the sprite width up to floor width minus 400 minus that half. Example: width 2000 and a
		// 100 px sprite keep the value between 350 and 1550.
		if(sp_memol.getX()<=400 - sp_memol.getWidth()/2){
			parallaxBackground.setParallaxValue(400 - sp_memol.getWidth()/2);
		}else if(sp_memol.getX()>= gd.ad.fd[pd.floor].width -400 - sp_memol.getWidth()/2){
			parallaxBackground.setParallaxValue(gd.ad.fd[pd.floor].width -400 - sp_memol.getWidth()/2);
		}else{
			parallaxBackground.setParallaxValue(sp_memol.getX());
		}
		
	}
	
	/**
	 * Returns true only when itemId is not already in slots, which makes it the "not yet listed"
	 * test.
	 */
	public boolean checkTR(int[]slots,int itemId){
		// A linear scan over all 30 slots; -1 is compared like any other value, so asking about -1
		// returns false while a free slot remains.
		for(int i=0;i<slots.length;i++){
			if(slots[i]==itemId){
				return false;
			}
		}
		return true;
	}
	
	
	@Override
	public void prepareSoundAndMusic(){

		try{
			// Music loads and starts only once per scene; the sound pool is rebuilt on every call.
			if(bgm==null){
				LOGd("bgmLoad");
				bgm = MusicFactory.createMusicFromAsset(getBaseActivity().getMusicManager(), getBaseActivity(), "wind.ogg");
				playBGM(true);
			}
			// Indices played elsewhere: 0 on a button press, 1 on cancel, 2 on a repeated find, 3
			// on a first find, 4 on a pick-up and 5 on a refusal.
			int num = 9;
			msp = new MySoundPool(num,pd);
			String[]s = new String[num];
			s[0] = "press.mp3";
			s[1] = "cancel.mp3";
			s[2] = "discover.mp3";
			s[3] = "newer.mp3";
			s[4] = "item.mp3";
			s[5] = "deny.mp3";
			s[6] = "eat.ogg";
			s[7] = "beat.mp3";
			s[8] = "throw.wav";
			msp.load(ma,s);
		}catch(final Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(final KeyEvent e) {
		// Back pressed ends the game; the event is still reported as unhandled.
		if((e.getAction() == KeyEvent.ACTION_DOWN) && (e.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			getBaseActivity().GameFinish();
		}
		return false;
	}
	
	
	public TimerHandler waitTimer = new TimerHandler(1.6f, new ITimerCallback(){
		public void onTimePassed(TimerHandler pTimerHandler){
			// Step 0 sets ACTION to block input while the character falls from y -100 to 300 over
			// 3 s with a quartic ease-out, then opens event 0. Step 8 opens event 8 at once; any
			// other step just enables walking. uiClass is non-null in those two branches because
			// init builds it whenever tutop is not 0.
			if(pd.tutop==0){
				phase = PHASE.ACTION;
				MoveYModifier mym = new MoveYModifier(3,-100,300,new IEntityModifier.IEntityModifierListener(){
					public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem){
					
					}
					public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem){
						phase = PHASE.EVENT;
						eventClass.set(0,false);
					}
				},EaseQuartOut.getInstance());
				sp_memol.registerEntityModifier(mym);	
			}else if(pd.tutop==8){
					phase = PHASE.EVENT;
					eventClass.set(8, false);
					uiClass.phaseUp();
			}else{
				phase = PHASE.MAIN;
				uiClass.phaseUp();			
			}
		}
	}); 
	

	
	@Override
	protected void onManagedUpdate(float pSecondsElapsed){
		super.onManagedUpdate(pSecondsElapsed);
		
		// Each MAIN frame first checks checkpoints: walking left to a step's x threshold opens
		// that step's event, or for steps 3 and 7 an error event that later pushes the character
		// back, and both holds are cleared so walking does not resume by itself. Example: step 1
		// triggers at x 2400 or less, step 6 at 1100.
		if(phase==PHASE.MAIN){
			//ej
			if(pd.tutop == 1 && sp_memol.getX()<=400*6){
				phase = PHASE.EVENT;
				eventClass.set(1, false);
				leftHeld = false;
				rightHeld = false;
				return;
			}else if(pd.tutop == 2 && sp_memol.getX()<=2100){
				phase = PHASE.EVENT;
				eventClass.set(2,false);
				leftHeld = false;
				rightHeld = false;
				return;
			}else if(pd.tutop == 3 && sp_memol.getX()<=1750){
				phase = PHASE.ERR1;
				eventClass.set(0,true);
				leftHeld = false;
				rightHeld = false;
				return;
			}else if(pd.tutop == 6 && sp_memol.getX()<=400 * 2.75f){
				phase = PHASE.EVENT;
				eventClass.set(6,false);
				leftHeld = false;
				rightHeld = false;
				return;
			}else if(pd.tutop == 7 && sp_memol.getX()<=400 * 1.5f){
				phase = PHASE.ERR1;
				eventClass.set(0,true);
				leftHeld = false;
				rightHeld = false;
				return;
			}else{
				if(uiClass!=null){
					uiClass.BTupdate(true);
				}
				// Moves ms.spd px per frame rather than per second; wcount counts walking frames
				// for the stamina tick.
				if(leftHeld){
					sp_memol.setFlippedHorizontal(false);
					sp_memol.setX(sp_memol.getX()-ms.spd);
					if(!sp_memol.isAnimationRunning()){
						sp_memol.animate(400, true);
					}
					
					pd.ms.wcount++;
					
					// The background follows only inside the clamped band, matching the limits
					// used in init.
					if(sp_memol.getX()>=400 - sp_memol.getWidth()/2 && gd.ad.fd[pd.floor].width -400 - sp_memol.getWidth()/2>=sp_memol.getX()){
						parallaxBackground.setParallaxValue(sp_memol.getX());
					}
					pd.ms.nowx = sp_memol.getX();
				}else if(rightHeld){
					sp_memol.setFlippedHorizontal(true);
					sp_memol.setX(sp_memol.getX()+ms.spd);
					if(!sp_memol.isAnimationRunning()){
						sp_memol.animate(400, true);
					}
					pd.ms.wcount++;
					
					if(sp_memol.getX()>=400 - sp_memol.getWidth()/2 && gd.ad.fd[pd.floor].width -400 - sp_memol.getWidth()/2>=sp_memol.getX()){
						parallaxBackground.setParallaxValue(sp_memol.getX());
					}
					pd.ms.nowx = sp_memol.getX();
				}
				if(sp_memol.isAnimationRunning() && !(leftHeld || rightHeld)){
					sp_memol.setCurrentTileIndex(0);
					sp_memol.stopAnimation();
				}
				// Once wcount exceeds wmax, that is every wmax plus 1 walking frames, one eng is
				// spent and reg added to vit; with no eng left vit drops by 2 instead. ms and
				// pd.ms are the same object, assigned in init.
				if(ms.wcount> ms.wmax){
					ms.wcount = 0;
					if(pd.ms.eng>0){
						ms.eng--;
						if(ms.reg > 0){
							ms.vit += ms.reg;
							
						}
					}else{
						ms.vit-=2;
					}
					ms.adjVit();
					ms.adjEng();
					if(uiClass!=null)uiClass.TextUpdate();
				}
				rect_ground.setX(mycam.getCenterX()-rect_ground.getWidth()/2);
				//地面
				for(int i=0;i<grounds.length;i++){
					// Example: with the camera centred at 1000 the view spans 600 to 1400; a tile
					// at 100 whose right edge is below 600 moves to 1300, and a tile at 1500 moves
					// to 300.
					if(grounds[i].getX()+grounds[i].getWidth() < mycam.getCenterX()-400){
						grounds[i].setX(grounds[i].getX() + 400*3);
					}else if(grounds[i].getX() > mycam.getCenterX()+400){
						grounds[i].setX(grounds[i].getX() - 400*3);
					}
				}
				//Item見える
				if(item != null){
					colItemLink = -1;
					bt_siraberu.setVisible(false);
					for(int i=0;i<item.length;i++){
						item[i].setColor(1,1,1);
					}
					for(int i=0;i<item.length;i++){
						if(pd.fic[link_item[i].b].flag && item[i].getX()+item[i].getWidth()/2>sp_memol.getX() && item[i].getX()+item[i].getWidth()/2 < sp_memol.getX() + sp_memol.getWidth()){
							if(colItemLink == -1){
								if(item[i].getEntityModifierCount()!=0){
									item[i].clearEntityModifiers();
									item[i].setY(200);
								}								
								item[i].setColor(1,0,0);
								colItemLink = i;
								bt_siraberu.setVisible(true);
							}
						}else{
							if(item[i].getEntityModifierCount()==0){
								item[i].registerEntityModifier(new LoopEntityModifier(new MoveYModifier(1.0f,200,180)));
							}
							item[i].setColor(1,1,1);
						}
						
					}
				}
				// Monsters are considered only while no item is selected, so items take priority.
				// The loop stops at the first overlapping monster; a non-overlapping one before it
				// hides the button, but the match shows it again.
				if(monster!=null){
					for(int i=0;i<monster.length;i++){
						monster[i].sp.setColor(1,1,1);
					}
					for(int i=0;i<monster.length;i++){
						if(colItemLink == -1){
							if(monster[i].sp.getX()+monster[i].sp.getWidth()/2>sp_memol.getX() && monster[i].sp.getX()+monster[i].sp.getWidth()/2 < sp_memol.getX() + sp_memol.getWidth()){
								monster[i].sp.setColor(1,0,0);
								colMonsteLink = i;
								bt_siraberu.setVisible(true);
								break;
							}else{
								monster[i].sp.setColor(1,1,1);
								colMonsteLink = -1;
								bt_siraberu.setVisible(false);
							}
						}else{
							monster[i].sp.setColor(1,1,1);
							colMonsteLink = -1;
						}
					}
				}
				//moto
				if(monster!=null){
					for(int i=0;i<monster.length;i++){
						monster[i].update();
					}
				}
				
				//Move
				if(sp_memol.getX()<=-sp_memol.getWidth()){
					phase = PHASE.MOVE;
					SPUtil.getInstance(ma).save_all(pd, gd);
					
					Rectangle rect = new Rectangle(0,0,800,480,ma.getVertexBufferObjectManager());
					rect.setAlpha(0);
					rect.setColor(0,0,0);
					SequenceEntityModifier sem = new SequenceEntityModifier(new AlphaModifier(0.5f,0,1),new DelayModifier(0.1f,new IEntityModifier.IEntityModifierListener(){
						public void onModifierStarted(
								IModifier<IEntity> pModifier,
								IEntity pItem) {
						}
						public void onModifierFinished(
								IModifier<IEntity> pModifier,
								IEntity pItem) {
								stopBGM();
								msp.release();
								ma.getResourceUtil().resetAllTexture();
								KeyListenScene scene = new MapScene(ma);
								ma.getSceneArray().clear();
								ma.appendScene(scene);
								ma.getEngine().setScene(scene);		
						}
					}));
					rect.registerEntityModifier(sem);
					myhud.attachChild(rect);
				}
				//ERR
				if(sp_memol.getX()>width){
					LOGd("wtf:"+sp_memol.getX());
					phase = PHASE.ERR0;
					eventClass.set(0,true);
				}
				//dead
				if(ms.vit<=0){
					phase = PHASE.ERRDEAD;
					eventClass.set(4,true);
					return;
				}		
			}




		}else if(phase==PHASE.CHECKING){
			// While a menu is open the UI buttons still refresh, with false where MAIN passes
			// true.
			if(uiClass!=null){
				uiClass.BTupdate(false);
			}			
		}else if(phase==PHASE.VS){
			if(uiClass!=null){
				uiClass.BTupdate(false);
			}				
		}else if(phase==PHASE.PICK){
			if(uiClass!=null){
				uiClass.BTupdate(false);
			}
		}else if(phase == PHASE.BACKING){
			// While the push-back animation moves the character, background and ground keep
			// following inside the same band used for walking.
			if(sp_memol.getX()>=400 - sp_memol.getWidth()/2 && gd.ad.fd[pd.floor].width -400 - sp_memol.getWidth()/2>=sp_memol.getX()){
				parallaxBackground.setParallaxValue(sp_memol.getX());
				rect_ground.setX(mycam.getCenterX()-rect_ground.getWidth()/2);
				//地面
				for(int i=0;i<grounds.length;i++){
					if(grounds[i].getX()+grounds[i].getWidth() < mycam.getCenterX()-400){
						grounds[i].setX(grounds[i].getX() + 400*3);
					}else if(grounds[i].getX() > mycam.getCenterX()+400){
						grounds[i].setX(grounds[i].getX() - 400*3);
					}
				}				
			}
			
		}
		// Detaches the entities queued in delsp and Huddelsp after this frame's logic, then
		// empties both lists so each is detached once.
		for(IEntity ie:delsp){
			detachChild(ie);
		}
		delsp.clear();
		for(IEntity ie:Huddelsp){
			myhud.detachChild(ie);
		}
		Huddelsp.clear();	
	}
	
	@Override
	public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pte) {
		float x = pte.getX();
		float y = pte.getY();
		pos = new POS(x,y);
		// Left edge of the view in scene coordinates; the 200 px side bands are measured from
		// here. Example: centre 1000 gives coff 600, a left band below 800 and a right band above
		// 1200.
		float coff = mycam.getCenterX()-400;
		// Overlays get the touch first; when one reports true the phase flips and the touch goes
		// no further.
		if(phase==PHASE.CHECKING){
			if(checkItemClass.myTouchEvent(pte, uiClass)){
				phase = PHASE.MAIN;
				setFieldItem();
				return false;
			}
		}else if(phase == PHASE.MAIN){
			if(uiClass != null && uiClass.myTouchEvent(pte)){
				phase = PHASE.MENU;
				return false;
			}
		}else if(phase == PHASE.MENU){
			// No null check here; MENU is entered only after uiClass handled a touch in MAIN.
			if(uiClass.myTouchEvent(pte)){
				phase = PHASE.MAIN;
				return false;
			}
		}
		if(pte.getAction()==TouchEvent.ACTION_DOWN){
			if(phase==PHASE.EVENT){
				// Result 0 ends the event and advances tutop by one, saved at once. After step 3
				// the pick menu opened before event 3 is still attached, so the phase returns to
				// PICK; after step 4 the check button already set checkItemClass, so it returns to
				// CHECKING. Result 1 creates the UI if it is missing.
				int k = eventClass.myTouchEvent(pte);
				if(k==0){
					if(pd.tutop==3){
						phase = PHASE.PICK;	
						
					}else if(pd.tutop == 4){
						phase = PHASE.CHECKING;	
					}else{
						phase = PHASE.MAIN;
					}
					pd.tutop++;
					SPUtil.getInstance(ma).save_base(pd);
				}else if(k==1){
					if(uiClass == null){
						uiClass = new UIclass(this,ZTAG_UI);
						uiClass.phaseUp();
					}
				}
			}else if(phase==PHASE.ERR0){
				// Walks the character 120 px left over 1 s in BACKING, so walking input is off
				// until it returns to MAIN.
				int k = eventClass.myTouchEvent(pte);
				if(k==0){
					rightHeld = false;
					phase = PHASE.BACKING;
					sp_memol.setFlippedHorizontal(false);
					sp_memol.animate(400, true);
					MoveByModifier mbm = new MoveByModifier(1,-120,0,new IEntityModifier.IEntityModifierListener(){
						public void onModifierStarted(
								IModifier<IEntity> pModifier,
								IEntity pItem) {
						}
						public void onModifierFinished(
								IModifier<IEntity> pModifier,
								IEntity pItem) {
							phase = PHASE.MAIN;
							sp_memol.stopAnimation();
						}
							
					});
					sp_memol.registerEntityModifier(mbm);
				}
			}else if(phase==PHASE.ERR1){
				// Mirror of the ERR0 case: 120 px right, then turned to face left again.
				int k = eventClass.myTouchEvent(pte);
				if(k==0){
					rightHeld = false;
					phase = PHASE.BACKING;
					sp_memol.setFlippedHorizontal(true);
					sp_memol.animate(400, true);
					MoveByModifier mbm = new MoveByModifier(1,120,0,new IEntityModifier.IEntityModifierListener(){
						public void onModifierStarted(
								IModifier<IEntity> pModifier,
								IEntity pItem) {
						}
						public void onModifierFinished(
								IModifier<IEntity> pModifier,
								IEntity pItem) {
							phase = PHASE.MAIN;
							sp_memol.stopAnimation();
							sp_memol.setFlippedHorizontal(false);
						}
							
					});
					sp_memol.registerEntityModifier(mbm);
				}			
			}else if(phase==PHASE.ERR2){
				int k = eventClass.myTouchEvent(pte);
				if(k==0){
					// Returns to the pick menu, which is still attached.
					phase = PHASE.PICK;
				}
			}else if(phase==PHASE.ERRDEAD){
				int k = eventClass.myTouchEvent(pte);
				if(k==0){
					phase = PHASE.MAIN;
					ms.vit = 50;
					ms.eng = 30;
					uiClass.TextUpdate();
				}
			}else if(phase==PHASE.MAIN){
				// Only presses below y 100 in an outer band start walking; the inspect button
				// reacts only while an item or monster is selected.
				if(y>100){
					if(x<200+coff){
						leftHeld = true;
					}else if(x>600+coff){
						rightHeld = true;
					}
				}
				if(colItemLink!=-1){
					bt_siraberu.checkTouch();
				}else if(colMonsteLink!=-1){
					bt_siraberu.checkTouch();
				}
				
			}else if(phase==PHASE.PICK){
				for(int i=0;i<bt_picks.length;i++){
					bt_picks[i].checkTouch();
				}
			}else if(phase==PHASE.VS){
				for(int i=0;i<bt_vs.length;i++){
					bt_vs[i].checkTouch();
				}				
			}
		}else if(pte.getAction()==TouchEvent.ACTION_MOVE){
			// Sliding into the middle band stops walking; sliding out again does not restart it,
			// since only a press sets the holds.
			if (x >= 200 + coff && x <= 600 + coff) {
				leftHeld = false;
				rightHeld = false;
			}	
		}else if(pte.getAction()==TouchEvent.ACTION_UP || pte.getAction() == TouchEvent.ACTION_CANCEL){
			if(phase==PHASE.MAIN){
				leftHeld = false;
				rightHeld = false;
				// Releasing the inspect button opens the pick menu for the selected item or, with
				// no item, the fight menu for the selected monster, each with the name window and
				// a temporary sprite centred in it. A first sighting sets the zukan flag, plays
				// sound 3, shows a message and saves; otherwise sound 2 plays.
				if(bt_siraberu.checkRelease()){
					if(colItemLink!=-1){
						phase = PHASE.PICK;
						bt_siraberu.setVisible(false);
						for(int i=0;i<bt_picks.length;i++){
							myhud.attachChild(bt_picks[i]);
						}
						myhud.attachChild(sp_window_min);
						text_colname.setText(pd.imd[link_item[colItemLink].a].name);
						text_colname.setPosition(sp_window_min.getX()+sp_window_min.getWidth()/2-text_colname.getWidth()/2,sp_window_min.getY()+10);
						myhud.attachChild(text_colname);
						tmpsp = temporarySpriteClass.getSprite(256,"item/item_"+link_item[colItemLink].a+".png");
						adjustCenter(sp_window_min,tmpsp);
						tmpsp.setScale(1.f);
						myhud.attachChild(tmpsp);
						if(!pd.zukan_item[link_item[colItemLink].a]){
							msp.play(3);
							pd.zukan_item[link_item[colItemLink].a] = true;
							text_singles.setText("新しいアイテムを見つけました。");
							setSingles();
							SPUtil.getInstance(ma).save_zukan(pd);
						}else{
							msp.play(2);
						}
					
						// At step 3 the menu stays attached but input waits for event 3, whose end
						// puts the phase back to PICK.
						if(pd.tutop==3){
							eventClass.set(3,false);
							phase = PHASE.EVENT;
							return false;
						}
					}else if(colMonsteLink!=-1){
						phase = PHASE.VS;
						bt_siraberu.setVisible(false);
						for(int i=0;i<bt_vs.length;i++){
							myhud.attachChild(bt_vs[i]);
						}
						myhud.attachChild(sp_window_min);
						text_colname.setText(pd.mmd[link_monster[colMonsteLink].a].name);
						text_colname.setPosition(sp_window_min.getX()+sp_window_min.getWidth()/2-text_colname.getWidth()/2,sp_window_min.getY()+10);
						myhud.attachChild(text_colname);
						tmpsp = temporarySpriteClass.getSprite(256,"monster/monster_stand_"+link_monster[colMonsteLink].a+".png");
						adjustCenter(sp_window_min,tmpsp);
						tmpsp.setScale(0.6f);
						myhud.attachChild(tmpsp);	
						if(!pd.zukan_monster[link_monster[colMonsteLink].a]){
							msp.play(3);
							pd.zukan_monster[link_monster[colMonsteLink].a] = true;
							text_singles.setText("新しい生物を発見しました。");
							setSingles();
							SPUtil.getInstance(ma).save_zukan(pd);
						}else{
							msp.play(2);
						}
					}

				}	
			}else if(phase==PHASE.PICK){
				if(bt_picks[0].checkRelease()){
					// Step 4 refuses picking up with error event 1. Otherwise the pick is refused
					// when pd.isEmpryPocket() is false or the weight exceeds ms.powP (equal weight
					// passes); a success clears the field slot flag, adds the item, closes the
					// menu, hides the sprite and saves pocket and field.
					if(pd.tutop == 4){
						phase = PHASE.ERR2;
						eventClass.set(1, true);
					}else{
						if(!pd.isEmpryPocket()){
							text_singles.setText("手持ちアイテムがいっぱいだ。");
							setSingles();
							msp.play(5);
						}else if(pd.ms.powP>=gd.ibd[link_item[colItemLink].a].weight){
							msp.play(4);
							text_singles.setText(pd.imd[link_item[colItemLink].a].name+"を拾った。");
							setSingles();
							pd.fic[link_item[colItemLink].b].flag = false;
							pd.getItem(link_item[colItemLink].a);
							phase = PHASE.MAIN;
							for(int i=0;i<bt_picks.length;i++){
								bt_picks[i].scReset();
								myhud.detachChild(bt_picks[i]);
							}
							myhud.detachChild(sp_window_min);
							myhud.detachChild(text_colname);
							temporarySpriteClass.release(myhud, tmpsp);
							setFieldItem();
							SPUtil.getInstance(ma).save_item_pocket(pd);
							SPUtil.getInstance(ma).save_field(pd);
						}else{
							text_singles.setText("重くて拾うことができない。");
							setSingles();
							msp.play(5);
						}
					}			
				}else if(bt_picks[1].checkRelease()){
					// Opens the check overlay for the selected item; at step 4 the phase is WAIT
					// for 0.4 s before event 4 opens, so touches in between do nothing.
					msp.play(0);
					phase = PHASE.CHECKING;
					checkItemClass.set(link_item[colItemLink]);
					for(int i=0;i<bt_picks.length;i++){
						bt_picks[i].scReset();
						myhud.detachChild(bt_picks[i]);
					}
					myhud.detachChild(sp_window_min);
					myhud.detachChild(text_colname);
					temporarySpriteClass.release(myhud, tmpsp);
					if(pd.tutop == 4){
						phase = PHASE.WAIT;
						registerUpdateHandler(new TimerHandler(0.4f, new ITimerCallback(){
							public void onTimePassed(TimerHandler pTimerHandler){
								phase = PHASE.EVENT;
								eventClass.set(4,false);
							}
						}));
					}	
				}else if(bt_picks[2].checkRelease()){
					// Closing the menu is refused at step 4 with the same error event as picking.
					if(pd.tutop != 4){
						phase = PHASE.MAIN;
						for(int i=0;i<bt_picks.length;i++){
							bt_picks[i].scReset();
							myhud.detachChild(bt_picks[i]);
						}
						myhud.detachChild(sp_window_min);
						myhud.detachChild(text_colname);
						temporarySpriteClass.release(myhud, tmpsp);
						msp.play(1);
					}else{
						phase = PHASE.ERR2;
						eventClass.set(1, true);
					}	
				}
			}else if(phase==PHASE.VS){
				// Records the monster number and slot, stores the x of the character and of each
				// monster whose slot is still flagged, and saves all. The bars slide in from both
				// sides over 0.4 s; 0.2 s after the bottom bar lands, sounds and textures are
				// released and a TutoBattleScene replaces every stacked scene.
				if(bt_vs[0].checkRelease()){
					msp.play(0);
					temporarySpriteClass.release(myhud, tmpsp);
					phase = PHASE.MOVE;
					pd.vsMons = link_monster[colMonsteLink].a;
					pd.vsMarray = link_monster[colMonsteLink].b;
					pd.ms.nowx = sp_memol.getX();
					for(int i=0;i<monster.length;i++){
						if(pd.fmc[link_monster[i].b].flag){
							pd.fmc[link_monster[i].b].x = monster[i].sp.getX();	
						}
					}
					SPUtil.getInstance(ma).save_all(pd, gd);
					
					rect_vs[0].registerEntityModifier(new MoveXModifier(0.4f,-800,0));
					SequenceEntityModifier sem = new SequenceEntityModifier(new MoveXModifier(0.4f,800,0),
							new DelayModifier(0.2f,new IEntityModifier.IEntityModifierListener(){
							public void onModifierStarted(
									IModifier<IEntity> pModifier,
									IEntity pItem) {
							}
							public void onModifierFinished(
									IModifier<IEntity> pModifier,
									IEntity pItem) {
								msp.release();
								ma.getResourceUtil().resetAllTexture();
								KeyListenScene scene = new TutoBattleScene(ma);
								ma.getSceneArray().clear();
								ma.appendScene(scene);
								ma.getEngine().setScene(scene);								
							}
					}));
					rect_vs[1].registerEntityModifier(sem);
					
					myhud.attachChild(rect_vs[0]);			
					myhud.attachChild(rect_vs[1]);			
				}else if(bt_vs[1].checkRelease()){
					// Backs out of the fight menu and detaches its buttons, window, name and
					// temporary sprite.
					msp.play(1);
					phase = PHASE.MAIN;
					for(int i=0;i<bt_vs.length;i++){
						bt_vs[i].scReset();
						myhud.detachChild(bt_vs[i]);
					}	
					myhud.detachChild(sp_window_min);
					myhud.detachChild(text_colname);
					temporarySpriteClass.release(myhud, tmpsp);
				}
			}

			// Cleared after every release or cancel, whatever the phase.
			lastbt = null;
		}
		
		
		
		// Always reports the touch as unhandled.
		return false;
		
	}

	
	/**
	 * Shows or hides each item sprite by its pd.fic flag; needs item non-null, which holds because
	 * both callers run only after an item was selected.
	 */
	public void setFieldItem(){
		for(int i=0;i<item.length;i++){
			if(pd.fic[link_item[i].b].flag){
				item[i].setVisible(true);
			}else{
				item[i].setVisible(false);
			}
		}
	}

	
	/**
	 * Cancels any running fade so a new message restarts the timer: fully visible for 0.7 s, then
	 * fading out over 0.6 s, 1.3 s in all.
	 */
	public void setSingles(){
		adjustCenter(window_singles,text_singles);
		window_singles.setAlpha(1);
		text_singles.setAlpha(1);
		window_singles.clearEntityModifiers();
		text_singles.clearEntityModifiers();
		window_singles.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.7f),new AlphaModifier(0.6f,1,0)));
		text_singles.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.7f),new AlphaModifier(0.6f,1,0)));
		sortChildren();
	}

	@Override
	public void stopMusic(){
		// Pause and resume act only once the music has loaded.
		if(bgm!=null)bgm.pause();
	}
	@Override
	public void restartMusic(){
		if(bgm!=null)bgm.play();
	}

}
