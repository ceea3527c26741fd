/*
 * Runs a turn-based battle between the player character and the monster indexed by pd.vsMons,
 * within the tutorial flow. init builds every sprite, bar and overlay, and a one-shot 1.2 second
 * timer then hands control to an event sequence; when that sequence reports completion, the four
 * battle buttons appear. onSceneTouchEvent is a state machine keyed on the phase field:
 * ACTION_DOWN presses buttons and advances messages, and ACTION_UP carries out the released
 * button's action. Each action shows the rotating skip icon only after its animation or timer
 * ends, and the next tap then moves through TURNEND or ITEMUSE, then POISON, back to MAIN or into
 * the enemy's attack. A win or loss copies HP and ENG into pd.ms, saves through SPUtil and
 * replaces the scene; an escape updates pd.ms and switches scenes without that save call.
 */
package isy.ogn.memol.mld;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import java.text.NumberFormat;
import java.util.Random;

import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveByModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.dialog.StringInputDialogBuilder;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.call.Callback;
import org.andengine.util.modifier.IModifier;

/**
 * The scene is its own touch listener, and init registers it, so every touch reaches
 * onSceneTouchEvent.
 */
public class TutoBattleScene extends KeyListenScene implements IOnSceneTouchListener{

	private EventClass eventClass;
	private ItemMenuClass imc;
	private CheckItemClass checkItemClass;
	/**
	 * Buttons on the observation overlay; releasing one opens a text dialog that edits the
	 * monster's name or note.
	 */
	private BTsprite bt_name,bt_info;
	private int page;

	//現在のフェーズ
	private enum PHASE{
		WAIT,POISON,CANTMOVE,MAIN,ATTACKING,TURNEND,MENU,ITEMUSE,ESCAPE,MOVE,CHECKING,
		LOSE,WIN,WHICH,MEMO,NAMENTRY,INFOENTRY,RESULT,EVENT
	}
	/**
	 * Current state of the touch state machine. WAIT, NAMENTRY, INFOENTRY and MOVE have no branch
	 * in onSceneTouchEvent, so touches do nothing while the opening timer runs, while a text
	 * dialog is open, or during a scene transition.
	 */
	private PHASE phase;

	//本人(メモル)のステータス格納クラス	
	private BattleStatusClass bsc_memol;
	//敵のステータス格納クラス
	private BattleStatusClass bsc_enemy;
	//本人のスプライト
	private Sprite sp_memol;
	//敵のスプライト
	private Sprite sp_monster;
	/**
	 * One region shared by sp_monster and sp_tmpMonster, so the observation overlay shows the same
	 * image as the battlefield.
	 */
	private TextureRegion tr_monster;
	//本人の座標
	private final String areaName="battle";
	/**
	 * Home position of the player sprite; the lunge and the shake both start from here, and the
	 * shake snaps the sprite back to it.
	 */
	private int mx=500,my=170;
	/**
	 * Chosen so the monster is centred on (200,200); for a sprite 160 wide, mox = 200 - 80 = 120.
	 */
	private int mox,moy;
	//戦闘ボタン
	private BTsprite[] bt_battles=new BTsprite[4];
	/**
	 * Four tiles in a row; the ACTION_UP branch treats index 0 as attack, 1 as items, 2 as observe
	 * and 3 as escape.
	 */
	private TiledTextureRegion ttr_battles;
	//スキップ
	private Sprite sp_skip;
	//戦闘テキスト
	private Text text_battle;
	//ダメージ表示
	private Text text_dmg;
	/**
	 * True while the player acts; flipped only in the TURNEND/ITEMUSE/CANTMOVE tap branch, just
	 * before checkPoison runs for the side whose turn it now is.
	 */
	private boolean turn;


	private Sprite  window_menu;
	private Rectangle rect_black,rect_memo;
	private BTsprite bt_yes,bt_no;
	private Text text_name,text_info,text_notice;
	private BTsprite bt_batsu;
	private NumberFormat nfNum=NumberFormat.getNumberInstance();
	private BTsprite[] bt_oneitem=new BTsprite[6];
	private Text[] text_itemname=new Text[6];
	private TextureRegion tr_oneitem;
	/**
	 * Source for damage spread and for shake offsets; nextInt(6)-3 gives -3..2, so damage
	 * multipliers range from 0.7 to 1.2.
	 */
	private Random random=new Random();//幅で震わせる
	//Val2用
	private Val2 link_item;
	
	/**
	 * Two black half-screen bars, 800x240, that slide in from left and right to cover the screen
	 * before a scene change.
	 */
	private Rectangle[] rect_end=new Rectangle[2];
	private Sprite window_battle;
	
	
	/**
	 * Each bar has three layers: a 160x20 white frame, a 156x16 black underlay inset by 2 px, and
	 * a fill of the same size whose width UIupdate scales to the stat.
	 */
	private Rectangle rect_vit_underW_enemy,rect_vit_underB_enemy,rect_vit_enemy;
	private Rectangle rect_vit_underW_memol,rect_vit_underB_memol,rect_vit_memol;
	private Rectangle rect_eng_underW_memol,rect_eng_underB_memol,rect_eng_memol;
	private AnimatedSprite sp_vit_enemy;
	private AnimatedSprite sp_vit_memol;
	private AnimatedSprite sp_eng_memol;
	private AnimatedSprite sp_pow;
	private Text text_pow;



	/**
	 * init runs straight after super and reads mycam, pd, gd and ma with no checks, so the
	 * superclass constructor must have set them.
	 */
	public TutoBattleScene(MultiSceneActivity baseActivity) {
		super(baseActivity);
		init();
	}

	/**
	 * Builds the full scene once; child order follows attach order, and overlays are attached
	 * later by the touch handler as phases change.
	 */
	@Override
	public void init(){
		/*画面制御*/
		myhud=new HUD();
		// Overlays that must not move with the scene (observation screen, close button, fade) go
		// on this HUD; the camera is fixed at 800x480 with chasing turned off.
		mycam.setHUD(myhud);
		mycam.setChaseEntity(null);
		mycam.reset();
		mycam.set(0,0, 800, 480);
		mycam.setBounds(0,0,800,480);
		mycam.setBoundsEnabled(false);
		//本人ステータスをセット
		pd.ms.setStatus(gd,pd);
		// Touches are ignored in WAIT until waitTimer switches the phase to EVENT.
		phase=PHASE.WAIT;
		//バトルステータスをセット
		bsc_memol=new BattleStatusClass();
		// Maximum values come from the P-suffixed fields of pd.ms, and current HP and ENG from the
		// stored values, so damage from earlier battles carries over.
		bsc_memol.HPmax=pd.ms.vitMaxP;
		bsc_memol.HP=pd.ms.vit;
		bsc_memol.atk=pd.ms.powP;
		bsc_memol.ENGMAX=pd.ms.engMaxP;
		bsc_memol.ENG=pd.ms.eng;
		//敵ステータスセット
		bsc_enemy=new BattleStatusClass();
		// The enemy always starts at full HP from the monster table entry for pd.vsMons.
		bsc_enemy.HPmax=gd.mbd[pd.vsMons].hp;
		bsc_enemy.HP=bsc_enemy.HPmax;
		bsc_enemy.atk=gd.mbd[pd.vsMons].atk;
		//敵の画像を読み込む
		tr_monster=(TextureRegion)getsp("monster","monster_stand_"+pd.vsMons).getTextureRegion();
		sp_monster=getsp(tr_monster);
		mox=(int)(200-sp_monster.getWidth()/2);
		moy=(int)(200-sp_monster.getHeight()/2);
		sp_monster.setPosition(mox,moy);
		attachChild(sp_monster);
		// A 90% black cover for the observation overlay; it is attached to the HUD only while
		// observing.
		rect_memo=new Rectangle(0,0,800,480,ma.getVertexBufferObjectManager());
		rect_memo.setColor(0,0,0);
		rect_memo.setAlpha(0.9f);
		// Copy of the monster centred at (400,240) on that overlay.
		sp_tmpMonster=getsp(tr_monster);
		sp_tmpMonster.setPosition(400-sp_tmpMonster.getWidth()/2,240-sp_tmpMonster.getHeight()/2);
		bt_name=getbtsp("check","bt_name");
		bt_name.setPosition(400-bt_name.getWidth()/2,20);
		bt_info=getbtsp("check","bt_info");
		bt_info.setPosition(400-bt_info.getWidth()/2,360);
		text_name=getTEXT_C(gd.font_ui,20);
		text_name.setColor(1,1,1);
		// Holds up to 120 characters, wrapping by letters at 334 px; input_info trims notes to 45
		// characters, so they fit.
		text_info=new Text(0,0,gd.font_ui,"",120,new TextOptions(AutoWrap.LETTERS,334,HorizontalAlign.LEFT),ma.getVertexBufferObjectManager());
		text_info.setColor(1,1,1);

		//メモル
		sp_memol=getsp("battle","battleMemol");
		sp_memol.setPosition(mx,my);
		attachChild(sp_memol);

		//戦闘ボタン
		ttr_battles=(TiledTextureRegion)getanisp("battle","bt_battles",1,4).getTiledTextureRegion();
		// Each tile becomes its own button, so each can be pressed, released and reset separately.
		for(int i=0;i<bt_battles.length;i++){
			bt_battles[i]=getbtsp((TextureRegion)ttr_battles.getTextureRegion(i));
		}
		bt_battles[0].setPosition(440,20);
		bt_battles[1].setPosition(610,20);
		bt_battles[2].setPosition(460,90);
		bt_battles[3].setPosition(630,90);
		// The escape button is only drawn faded; it still takes touches in MAIN.
		bt_battles[3].setAlpha(0.3f);
		sortChildren();
		setOnSceneTouchListener(this);
		// Registered once; the handler fires 1.2 s after init and starts the opening event.
		registerUpdateHandler(waitTimer);
		
		/*にげるか確認ボタン*/
		rect_black=new Rectangle(0,0,800,480,ma.getVertexBufferObjectManager());
		rect_black.setAlpha(0.9f);
		rect_black.setColor(0,0,0);
		bt_yes=getCommonbtsp("bt_yes");
		bt_yes.setPosition(300-bt_yes.getWidth()/2,300);
		bt_no=getCommonbtsp("bt_no");
		bt_no.setPosition(500-bt_no.getWidth()/2,300);
		// Prompt text for the escape dialog, recentred whenever its text changes.
		text_notice=getTEXT_C(gd.font_ui_mid,100);
		text_notice.setPosition(400-text_notice.getWidth()/2,100);
		// The bars start off-screen: the top one at x -800, the bottom one at x 800, y 240.
		for(int i=0;i<2;i++){
			rect_end[i]=new Rectangle(0,0,800,240,ma.getVertexBufferObjectManager());
			rect_end[i].setColor(0,0,0);
		}
		rect_end[0].setPosition(-800,0);
		rect_end[1].setPosition(800,240);
		
		/*ターンの管理*/
		turn=true;

		/*アイテムメニュー*/
		checkItemClass=new CheckItemClass(this,50,ITEMMENUCALL.BATTLE,null);
		/*アイテムメニュー*/
		window_menu=getsp("ui","window_menu");
		window_menu.setPosition(400-window_menu.getWidth()/2,80);
		//項目数の決定
		tr_oneitem=(TextureRegion)getsp("ui","bt_oneitem").getTextureRegion();
		for(int i=0;i<6;i++){
			bt_oneitem[i]=getbtsp(tr_oneitem);
			// Lays out a grid of 3 columns, 200 apart, and 2 rows, 160 apart. Index 4 is centred
			// on x 400 with its top at y 320.
			bt_oneitem[i].setPosition(200+(i%3)*200-bt_oneitem[i].getWidth()/2,160+(i/3)*160);
			// One label per item slot, holding up to 20 characters.
			text_itemname[i]=getTEXT_L(gd.font_ui,20);
		}
		bt_batsu=getbtsp("ui","batsu");
		bt_batsu.setPosition(700, 20);

		/*　アイテムのセレクト */
		link_item=new Val2();
		
		//メニュー
		window_battle=getsp("battle","window_battle");
		// The message window sits bottom-left, and all battle text is written to text_battle
		// inside it.
		window_battle.setPosition(30,350);
		text_battle=getTEXT_L(gd.font_ui,200);
		text_battle.setPosition(window_battle.getX()+20,window_battle.getY()+10);
		text_battle.setText("何をする？");
		sp_skip=getsp("ui","skip");
		// The skip icon sits in the window's bottom-right corner and spins once every 2 s; its
		// visibility is the flag the tap branches check before advancing.
		sp_skip.setPosition(window_battle.getX()+window_battle.getWidth()-sp_skip.getWidth(),window_battle.getY()+window_battle.getHeight()-sp_skip.getHeight());
		sp_skip.registerEntityModifier(new LoopEntityModifier(new RotationModifier(2,0,360)));
		sp_skip.setVisible(false);

		/*ダメージテキスト*/
		text_dmg=getTEXT_C(gd.font_dp,10);
		// Hidden until setDmgText or setHealText shows a number.
		text_dmg.setVisible(false);
		attachChild(text_dmg);

		/*ビッツ*/
		//敵のVit
		sp_vit_enemy=getanisp("ui","vit",2,1);
		// Two frames at 800 ms each, looping for the whole battle.
		sp_vit_enemy.animate(800,true);
		sp_vit_enemy.setPosition(20,20);
		attachChild(sp_vit_enemy);
		// The frame sits 10 px right of the icon and 5 px lower; the black underlay and the fill
		// are placed relative to it.
		rect_vit_underW_enemy=new Rectangle(sp_vit_enemy.getX()+sp_vit_enemy.getWidth()+10,sp_vit_enemy.getY()+5,160,20,ma.getVertexBufferObjectManager());
		rect_vit_underW_enemy.setColor(1,1,1);
		attachChild(rect_vit_underW_enemy);
		rect_vit_underB_enemy=new Rectangle(rect_vit_underW_enemy.getX()+2,rect_vit_underW_enemy.getY()+2,156,16,ma.getVertexBufferObjectManager());
		rect_vit_underB_enemy.setColor(0,0,0);
		attachChild(rect_vit_underB_enemy);
		// The fill starts at full width; UIupdate narrows it to match current HP.
		rect_vit_enemy=new Rectangle(rect_vit_underW_enemy.getX()+2,rect_vit_underW_enemy.getY()+2,156,16,ma.getVertexBufferObjectManager());
		rect_vit_enemy.setColor(1,1,1);
		attachChild(rect_vit_enemy);
		//メモルのVit
		sp_vit_memol=getanisp("ui","vit",2,1);
		sp_vit_memol.animate(800,true);
		sp_vit_memol.setPosition(460,410);
		attachChild(sp_vit_memol);
		rect_vit_underW_memol=new Rectangle(sp_vit_memol.getX()+sp_vit_memol.getWidth()+10,sp_vit_memol.getY()+5,160,20,ma.getVertexBufferObjectManager());
		rect_vit_underW_memol.setColor(1,1,1);
		attachChild(rect_vit_underW_memol);
		rect_vit_underB_memol=new Rectangle(rect_vit_underW_memol.getX()+2,rect_vit_underW_memol.getY()+2,156,16,ma.getVertexBufferObjectManager());
		rect_vit_underB_memol.setColor(0,0,0);
		attachChild(rect_vit_underB_memol);
		rect_vit_memol=new Rectangle(rect_vit_underW_memol.getX()+2,rect_vit_underW_memol.getY()+2,156,16,ma.getVertexBufferObjectManager());
		rect_vit_memol.setColor(1,1,1);
		attachChild(rect_vit_memol);
		//メモルのENG
		sp_eng_memol=getanisp("ui","eng",2,1);
		sp_eng_memol.animate(800,true);
		sp_eng_memol.setPosition(460,445);
		attachChild(sp_eng_memol);
		rect_eng_underW_memol=new Rectangle(sp_eng_memol.getX()+sp_eng_memol.getWidth()+10,sp_eng_memol.getY()+5,160,20,ma.getVertexBufferObjectManager());
		rect_eng_underW_memol.setColor(1,1,1);
		attachChild(rect_eng_underW_memol);
		rect_eng_underB_memol=new Rectangle(rect_eng_underW_memol.getX()+2,rect_eng_underW_memol.getY()+2,156,16,ma.getVertexBufferObjectManager());
		rect_eng_underB_memol.setColor(0,0,0);
		attachChild(rect_eng_underB_memol);
		rect_eng_memol=new Rectangle(rect_eng_underW_memol.getX()+2,rect_eng_underW_memol.getY()+2,156,16,ma.getVertexBufferObjectManager());
		rect_eng_memol.setColor(1,1,1);
		attachChild(rect_eng_memol);

		//POWアイコン
		sp_pow=getanisp("ui","pow",2,1);
		sp_pow.animate(800,true);
		sp_pow.setPosition(700,410);
		attachChild(sp_pow);
		text_pow=getTEXT_L(gd.font_ui_mid,20);
		// Gives the text some content before its height is used for vertical centring; UIupdate
		// then writes the real atk value.
		text_pow.setText("10");
		text_pow.setPosition(sp_pow.getX()+sp_pow.getWidth()+10,sp_pow.getY()+sp_pow.getHeight()/2-text_pow.getHeight()/2);
		attachChild(text_pow);
		// Sizes all three fills and the power number from the starting stats.
		UIupdate();
		
		/*アイテムのリストを形成*/
		int nin=0;
		int[] slots=new int[30];
		for(int i=0;i<slots.length;i++){
			slots[i]=-1;
		}
		for(int i=0;i<pd.haveitemMax;i++){
			if(pd.pocketItem[i]!=-1&&checkTR(slots,pd.pocketItem[i])){
				for(int j=0;j<30;j++){
					if(slots[j]==-1){
						slots[j]=pd.pocketItem[i];
						nin++;
						break;
					}
				}
			}
		}
		// mtr is replaced only when the pocket holds at least one item; otherwise it keeps its
		// previous value.
		if(nin>0){
			mtr=new MyTextureRegion[nin];
			for(int i=0;i<mtr.length;i++){
				mtr[i]=new MyTextureRegion();
				mtr[i].num=slots[i];
				// Each item sprite is loaded just for its region, and entry i matches the i-th
				// distinct id.
				mtr[i].tr=(TextureRegion)getsp("item","item_"+mtr[i].num).getTextureRegion();
				LOGd("tr:"+mtr[i].num);
			}
		}
		
		imc=new ItemMenuClass(this);

		// Event driver that waitTimer and the EVENT branch hand control to.
		eventClass=new EventClass(this,50,1);

		// Overrides the table value, so every enemy in this scene hits from base 4: the
		// multipliers 0.7..1.2 give 2, 3, 3, 4, 4, 4 damage.
		bsc_enemy.atk=4;
	}
	//既にリストにあるアイテムならfalse
	public boolean checkTR(int[] slots,int itemId){
		for(int i=0;i<slots.length;i++){
			if(slots[i]==itemId){
				return false;
			}
		}
		return true;
	}

	@Override
	public void prepareSoundAndMusic() {
		try{
			msp=new MySoundPool(7,pd);
			String[] file={
					"press.mp3",
					"cancel.mp3",
					"attack.mp3",
					"deny.mp3",
					"eat.ogg",
					"beat.mp3",
					"throw.wav"};
			msp.load(ma,file);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * One-shot timer: 1.2 s after init it switches to EVENT and starts event 7 through
	 * eventClass.set.
	 */
	public TimerHandler waitTimer=new TimerHandler(1.2f,new ITimerCallback(){
		public void onTimePassed(final TimerHandler pTimerHandler){
			phase=PHASE.EVENT;
			eventClass.set(7, false);
		}
	});

	/**
	 * Second monster sprite, shown only on the observation overlay.
	 */
	private Sprite sp_tmpMonster;



	/**
	 * Pressing back ends the whole game through GameFinish, whatever the phase; the method always
	 * returns false.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent e){
		if(e.getAction()==KeyEvent.ACTION_DOWN){
			if(e.getKeyCode()==KeyEvent.KEYCODE_BACK){
				getBaseActivity().GameFinish();
			}
		}
		return false;
	}

	/**
	 * After the normal update, entities queued in delsp and Huddelsp are detached from the scene
	 * and from the HUD, and the queues are emptied so each one is detached only once.
	 */
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		for(IEntity ie:delsp){
			detachChild(ie);
		}
		delsp.clear();

		for(IEntity ie:Huddelsp){
			myhud.detachChild(ie);
		}
		Huddelsp.clear();
	}

	/**
	 * The CHECKING step runs for every touch action; the rest splits into press handling
	 * (ACTION_DOWN) and release handling (ACTION_UP or ACTION_CANCEL). Every path returns false.
	 */
	@Override
	public boolean onSceneTouchEvent(final Scene pScene,final TouchEvent pte) {
		float x=pte.getX();
		float y=pte.getY();
		pos=new POS(x,y);


		if(phase==PHASE.CHECKING){
			// checkItemClass returns 0 for close, 1 for eat, 2 for beat and 3 for throw; any other
			// value leaves the phase at CHECKING.
			int rt=checkItemClass.myTouchEvent_battle(pte);

			if(rt==0){
				//終了
				msp.play(1);
				// Returns to the item menu at once, so the rest of this touch is not processed.
				phase=PHASE.MENU;
				return false;
			}else if(rt==1){
				//食べた
				imc.det();
				// Closes the item menu by detaching the list, the cover and the close button
				// before the effects are shown.
				detachChild(rect_black);
				myhud.detachChild(bt_batsu);

				text_battle.setText(pd.imd[link_item.a].name+"を食べた。");
				msp.play(4);
				for(int i=0;i<3;i++){
					// gd.emc holds three effect slots. Code 0 heals HP and shows green text, code
					// 1 raises ENG, and codes 2, 3 and 4 raise pd.ms base power, max vitality and
					// max energy. Other codes do nothing, and statusUpdate then recomputes the
					// derived stats.
					switch(gd.emc.kouka[i]){
					case 0:
						bsc_memol.heal(gd.emc.value[i]);
						setHealText(gd.emc.value[i],true);
						break;
					case 1:
						bsc_memol.engUp(gd.emc.value[i]);
						break;
					case 2:
						pd.ms.powBase+=gd.emc.value[i];
						break;
					case 3:
						pd.ms.vitBaseMax+=gd.emc.value[i];
						break;
					case 4:
						pd.ms.engBaseMax+=gd.emc.value[i];
						break;
					}
				}
				bsc_memol.statusUpdate(pd, gd);
				UIupdate();
				// The pocket slot is cleared only after all effects have been applied.
				pd.pocketItem[link_item.b]=-1;

				// ITEMUSE with the skip icon already shown means the next tap ends the turn; the
				// battle buttons are reset and removed so they cannot fire in between.
				phase=PHASE.ITEMUSE;
				sp_skip.setVisible(true);
				for(int i=0;i<4;i++){
					bt_battles[i].scReset();
					detachChild(bt_battles[i]);
				}

			}else if(rt==2){
				//殴ろうとした
				imc.det();
				detachChild(rect_black);
				myhud.detachChild(bt_batsu);
				// A needBeatPower of -1 means the item never reacts. Otherwise the player's atk
				// must reach it: with needBeatPower 5 and atk 4 the "not strong enough" message
				// shows and the item is kept.
				if(gd.ibd[link_item.a].needBeatPower==-1){
					text_battle.setText(pd.imd[link_item.a].name+"を\n叩いてみたが何も起こらなかった。");
					msp.play(5);
				}else if(gd.ibd[link_item.a].needBeatPower<=bsc_memol.atk ){
					text_battle.setText(pd.imd[link_item.a].name+"を\n叩いた。");
					msp.play(5);
					for(int i=0;i<3;i++){
						// Beat effects: 0 heals, 1 raises ENG, 2 adds to plusatk, 3 stuns the
						// enemy and 4 stuns the player; each stun resets its counter to 0.
						switch(gd.bmc.kouka[i]){
						case 0:
							bsc_memol.heal(gd.bmc.value[i]);
							setHealText(gd.bmc.value[i],true);
							break;
						case 1:
							bsc_memol.engUp(gd.bmc.value[i]);
							break;
						case 2:
							bsc_memol.plusatk+=gd.bmc.value[i];
							break;
						case 3:
							bsc_enemy.stun=true;
							bsc_enemy.scount=0;
							break;
						case 4:
							bsc_memol.stun=true;
							bsc_memol.scount=0;
							break;
						}
					}
					bsc_memol.statusUpdate(pd, gd);
					UIupdate();
					// The item is used up only when the beat succeeds.
					pd.pocketItem[link_item.b]=-1;
				}else{
					text_battle.setText(pd.imd[link_item.a].name+"を\n叩いてみたが何も起こらなかった。\n力が足りないようだ。");
					msp.play(5);
				}
				phase=PHASE.ITEMUSE;
				// The skip icon appears 0.6 s later, so the message shows before the turn can end.
				registerUpdateHandler(new TimerHandler(0.6f,new ITimerCallback(){
					public void onTimePassed(final TimerHandler pTimerHandler){
						sp_skip.setVisible(true);
					}
				}));

				for(int i=0;i<4;i++){
					bt_battles[i].scReset();
					detachChild(bt_battles[i]);
				}
				// Beating costs 1 ENG, or 2 HP when ENG is 0; this is charged whether or not the
				// beat worked.
				for(int i=0;i<1;i++){
					if(bsc_memol.ENG>=1){
						bsc_memol.ENG--;
					}else{
						bsc_memol.dmg(2);
					}
				}
				UIupdate();

			}else if(rt==3){
				//投げつけた
				imc.det();
				detachChild(rect_black);
				myhud.detachChild(bt_batsu);

				text_battle.setText(pd.imd[link_item.a].name+"を\n投げつけた。");
				msp.play(6);

				phase=PHASE.ITEMUSE;
				for(int i=0;i<4;i++){
					bt_battles[i].scReset();
					detachChild(bt_battles[i]);
				}
				// Effects land 0.6 s after the throw message. Each damaging or status effect
				// shakes the monster, and the shake's end shows the skip icon.
				registerUpdateHandler(new TimerHandler(0.6f,new ITimerCallback(){
					public void onTimePassed(final TimerHandler pTimerHandler){
						int i;
						for(i=0;i<3;i++){
							switch(gd.tmc.kouka[i]){
							case 0:
								// Damage is atk plus the slot value, raised to at least 1: atk 4
								// with value -6 gives -2, which becomes 1.
								int dmg=bsc_memol.atk+gd.tmc.value[i];
								dmg=dmg<=0?1:dmg;
								bsc_enemy.dmg(dmg);
								setDmgText(dmg,true);
								sp_monster.registerEntityModifier(new SequenceEntityModifier(
										new DelayModifier(0.1f),
										new MoveModifier(0.02f,mox,mox+random.nextInt(40)-20,moy,moy+random.nextInt(40)-20),
										new MoveModifier(0.02f,mox,mox+random.nextInt(40)-20,moy,moy+random.nextInt(40)-20),
										new MoveModifier(0.02f,mox,mox+random.nextInt(30)-15,moy,moy+random.nextInt(30)-15),
										new MoveModifier(0.02f,mox,mox+random.nextInt(30)-15,moy,moy+random.nextInt(30)-15),
										new MoveModifier(0.02f,mox,mox+random.nextInt(20)-10,moy,moy+random.nextInt(20)-10),
										new MoveModifier(0.02f,mox,mox+random.nextInt(20)-10,moy,moy+random.nextInt(20)-10),
										new MoveModifier(0.02f,mox,mox+random.nextInt(10)-5,moy,moy+random.nextInt(10)-5),
										new MoveModifier(0.02f,mox,mox+random.nextInt(10)-5,moy,moy+random.nextInt(10)-5),
										new DelayModifier(0.01f,new IEntityModifierListener(){
											public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem){}
											public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem){
												sp_monster.setPosition(mox,moy);
												sp_skip.setVisible(true);
											}
										})
										)
										);
								break;
							case 1:
								bsc_enemy.heal(gd.tmc.value[i]);
								setHealText(gd.tmc.value[i],false);
								// A heal has no shake animation, so a timer brings the skip icon
								// back.
								registerUpdateHandler(new TimerHandler(0.6f,new ITimerCallback(){
									public void onTimePassed(final TimerHandler pTimerHandler){
										sp_skip.setVisible(true);
									}}));
								break;
							case 2:
								bsc_enemy.poison=true;
								bsc_enemy.pcount=0;
								sp_monster.registerEntityModifier(new SequenceEntityModifier(
									new DelayModifier(0.1f),
									new MoveModifier(0.02f,mox,mox+random.nextInt(40)-20,moy,moy+random.nextInt(40)-20),
									new MoveModifier(0.02f,mox,mox+random.nextInt(40)-20,moy,moy+random.nextInt(40)-20),
									new MoveModifier(0.02f,mox,mox+random.nextInt(30)-15,moy,moy+random.nextInt(30)-15),
									new MoveModifier(0.02f,mox,mox+random.nextInt(30)-15,moy,moy+random.nextInt(30)-15),
									new MoveModifier(0.02f,mox,mox+random.nextInt(20)-10,moy,moy+random.nextInt(20)-10),
									new MoveModifier(0.02f,mox,mox+random.nextInt(20)-10,moy,moy+random.nextInt(20)-10),
									new MoveModifier(0.02f,mox,mox+random.nextInt(10)-5,moy,moy+random.nextInt(10)-5),
									new MoveModifier(0.02f,mox,mox+random.nextInt(10)-5,moy,moy+random.nextInt(10)-5),
									new DelayModifier(0.01f,new IEntityModifierListener(){
										public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem){}
										public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem){
											sp_monster.setPosition(mox,moy);
											sp_skip.setVisible(true);
										}
									})
									)
									);
								break;
							case 3:
								bsc_enemy.atk-=gd.tmc.value[i];
								// Enemy attack never drops below 3: atk 4 lowered by 3 gives 1,
								// which is raised back to 3.
								if(bsc_enemy.atk<=3){
									bsc_enemy.atk=3;
								}
								sp_monster.registerEntityModifier(new SequenceEntityModifier(
										new DelayModifier(0.1f),
										new MoveModifier(0.02f,mox,mox+random.nextInt(40)-20,moy,moy+random.nextInt(40)-20),
										new MoveModifier(0.02f,mox,mox+random.nextInt(40)-20,moy,moy+random.nextInt(40)-20),
										new MoveModifier(0.02f,mox,mox+random.nextInt(30)-15,moy,moy+random.nextInt(30)-15),
										new MoveModifier(0.02f,mox,mox+random.nextInt(30)-15,moy,moy+random.nextInt(30)-15),
										new MoveModifier(0.02f,mox,mox+random.nextInt(20)-10,moy,moy+random.nextInt(20)-10),
										new MoveModifier(0.02f,mox,mox+random.nextInt(20)-10,moy,moy+random.nextInt(20)-10),
										new MoveModifier(0.02f,mox,mox+random.nextInt(10)-5,moy,moy+random.nextInt(10)-5),
										new MoveModifier(0.02f,mox,mox+random.nextInt(10)-5,moy,moy+random.nextInt(10)-5),
										new DelayModifier(0.01f,new IEntityModifierListener(){
											public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem){}
											public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem){
												sp_monster.setPosition(mox,moy);
												sp_skip.setVisible(true);
											}
										})
										)
										);
								break;
							case 4:
								bsc_enemy.stun=true;
								bsc_enemy.scount=0;
								sp_monster.registerEntityModifier(new SequenceEntityModifier(
									new DelayModifier(0.1f),
									new MoveModifier(0.02f,mox,mox+random.nextInt(40)-20,moy,moy+random.nextInt(40)-20),
									new MoveModifier(0.02f,mox,mox+random.nextInt(40)-20,moy,moy+random.nextInt(40)-20),
									new MoveModifier(0.02f,mox,mox+random.nextInt(30)-15,moy,moy+random.nextInt(30)-15),
									new MoveModifier(0.02f,mox,mox+random.nextInt(30)-15,moy,moy+random.nextInt(30)-15),
									new MoveModifier(0.02f,mox,mox+random.nextInt(20)-10,moy,moy+random.nextInt(20)-10),
									new MoveModifier(0.02f,mox,mox+random.nextInt(20)-10,moy,moy+random.nextInt(20)-10),
									new MoveModifier(0.02f,mox,mox+random.nextInt(10)-5,moy,moy+random.nextInt(10)-5),
									new MoveModifier(0.02f,mox,mox+random.nextInt(10)-5,moy,moy+random.nextInt(10)-5),
									new DelayModifier(0.01f,new IEntityModifierListener(){
										public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem){}
										public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem){
											sp_monster.setPosition(mox,moy);
											sp_skip.setVisible(true);
										}
									})
									)
									);
								break;
							}
						}
						bsc_memol.statusUpdate(pd, gd);
						pd.pocketItem[link_item.b]=-1;
						// Throwing costs 2 ENG, and each missing point costs 2 HP instead; with
						// ENG 1 this leaves ENG 0 and takes 2 HP.
						for(i=0;i<2;i++){
							if(bsc_memol.ENG>=1){
								bsc_memol.ENG--;
							}else{
								bsc_memol.dmg(2);
							}
						}
						UIupdate();
						// This timer shows the skip icon even when no effect slot started a shake.
						registerUpdateHandler(new TimerHandler(0.6f,new ITimerCallback(){
							public void onTimePassed(final TimerHandler pTimerHandler){
								sp_skip.setVisible(true);
							}
						}));
					}
				}));

			}
		}
		if(pte.getAction()==TouchEvent.ACTION_DOWN){


			// eventClass returns 0 when its sequence ends; pd.tutop then advances by one, and the
			// message window, skip icon and battle buttons are attached for the first player turn.
			if(phase==PHASE.EVENT){
				int rt=eventClass.myTouchEvent(pte);
				if(rt==0){
					//戦闘位再開
					pd.tutop++;
					phase=PHASE.MAIN;
					for(int i=0;i<bt_battles.length;i++){
						attachChild(bt_battles[i]);
					}
					attachChild(window_battle);
					attachChild(text_battle);
					attachChild(sp_skip);
				}
			}else if(phase==PHASE.MAIN){
				// Buttons react only on the player's turn; during the enemy attack the phase is
				// MAIN with turn false, so taps do nothing.
				if(turn){
					//プレイヤーのターン

					for(int i=0;i<bt_battles.length;i++){
						bt_battles[i].checkTouch();
					}
				}
			}else if(phase==PHASE.ESCAPE){
				bt_yes.checkTouch();
				// bt_no is checked only when ENG is at least 5, which matches when it was
				// attached.
				if(bsc_memol.ENG>=5){
					bt_no.checkTouch();
				}
			}else if(phase==PHASE.MEMO){
				bt_name.checkTouch();
				bt_info.checkTouch();
				bt_batsu.checkTouch();
			}else if(phase==PHASE.MENU){
				//アイテムメニュー
				imc.myTouchEvent(pte);
				bt_batsu.checkTouch();
			}else if(phase==PHASE.TURNEND || phase==PHASE.ITEMUSE||phase==PHASE.CANTMOVE){
				//ターンが終わったらクリアする
				if(sp_skip.isVisible()){
					// checkDead returns 0 for a loss, 1 for a win and -1 otherwise; the player is
					// checked first, so if both reach 0 HP it is a loss.
					int deadState=checkDead();
					if(deadState==0){
						text_battle.setText("戦闘不能になった…");
						sp_skip.setVisible(false);
						// checkDead has already set LOSE; the player fades out over 0.6 s, and
						// then the skip icon allows the next tap.
						sp_memol.registerEntityModifier(new AlphaModifier(0.6f,1,0,new IEntityModifierListener(){
							@Override
							public void onModifierFinished(final IModifier<IEntity> pModifier,final IEntity pItem){
								sp_skip.setVisible(true);
							}
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							}
						}));
					}else if(deadState==1){
						sp_skip.setVisible(false);
						text_battle.setText(pd.mmd[pd.vsMons].name+"を\nやっつけた！");
						sp_monster.registerEntityModifier(new AlphaModifier(0.6f,1,0,new IEntityModifierListener(){
							@Override
							public void onModifierFinished(final IModifier<IEntity> pModifier,final IEntity pItem){
								sp_skip.setVisible(true);
							}
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							}
						}));
					}else{
						//死んでない
						sp_skip.setVisible(false);
						// Neither side is down: the turn passes and checkPoison handles the side
						// whose turn it now is.
						phase=PHASE.POISON;
						turn=!turn;
						checkPoison();
					}
				}
			}else if(phase==PHASE.POISON){
				//毒にかおかってるときの倒しチェック

				if(sp_skip.isVisible()){
					// Reached on the tap after a poison tick, so death is checked again before the
					// stun check.
					int deadState=checkDead();
					if(deadState==0){
						text_battle.setText("戦闘不能になった…");
						sp_skip.setVisible(false);
						sp_memol.registerEntityModifier(new AlphaModifier(0.6f,1,0,new IEntityModifierListener(){
							@Override
							public void onModifierFinished(final IModifier<IEntity> pModifier,final IEntity pItem){
								sp_skip.setVisible(true);
							}
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							}
						}));
					}else if(deadState==1){
						sp_skip.setVisible(false);
						text_battle.setText(pd.mmd[pd.vsMons].name+"を\nやっつけた！");
						sp_monster.registerEntityModifier(new AlphaModifier(0.6f,1,0,new IEntityModifierListener(){
							@Override
							public void onModifierFinished(final IModifier<IEntity> pModifier,final IEntity pItem){
								sp_skip.setVisible(true);
							}
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							}
						}));
					}else{
						//死んでない
						phase=PHASE.CANTMOVE;
						sp_skip.setVisible(false);
						// A side that can move either gets the buttons (player) or attacks
						// (enemy). A stunned side loses this turn and its counter rises; at 3 the
						// stun clears, so a fresh stun blocks three of that side's turns.
						if(checkCanMove()){
							if(turn){

								//自分は動ける
								phase=PHASE.MAIN;
								for(int i=0;i<4;i++){
									attachChild(bt_battles[i]);
								}
								text_battle.setText("何をする？");
								return false;
							}else{
								attackOnEnemy();
							}
						}else{
							if(turn){
								bsc_memol.scount++;
								if(bsc_memol.scount>=3){
									bsc_memol.stun=false;
									bsc_memol.scount=0;
								}
								text_battle.setText("動けない…");
							}else{
								bsc_enemy.scount++;
								if(bsc_enemy.scount>=3){
									bsc_enemy.stun=false;
									bsc_enemy.scount=0;
								}
								text_battle.setText(pd.mmd[pd.vsMons].name+"は\n動ける状態ではないようだ。");
							}
							registerUpdateHandler(new TimerHandler(0.6f,new ITimerCallback(){
								public void onTimePassed(final TimerHandler pTimerHandler){
									sp_skip.setVisible(true);
								}
							}));
						}
					}
				}
			}else if(phase==PHASE.WIN){
				if(sp_skip.isVisible()){
					sp_skip.setVisible(false);
					phase=PHASE.RESULT;
					//アイテム発見
					String opened="";
					// The first free pd.fic entry records the monster's first drop at the current
					// floor and x position; if no entry is free, nothing is recorded.
					if(pd.isFieldItemOpened()){
						opened=pd.mmd[pd.vsMons].name+"は\n何かを落としていった。";
						//アイテムフラグを開ける
						for(int i=0;i<pd.fimax;i++){
							if(pd.fic[i].flag==false){
								pd.fic[i].flag=true;
								pd.fic[i].num=gd.mbd[pd.vsMons].drop[0];
								pd.fic[i].onFloor=pd.floor;
								pd.fic[i].x=(int)pd.ms.nowx;
								break;
							}
						}
					}else{
						opened="戦いに勝利した！";
					}
					text_battle.setText(opened);
					// The field monster entry at pd.vsMarray has its flag cleared whether or not
					// an item dropped.
					pd.fmc[pd.vsMarray].flag=false;
					registerUpdateHandler(new TimerHandler(0.6f,new ITimerCallback(){
						public void onTimePassed(final TimerHandler pTimerHandler){
							sp_skip.setVisible(true);
						}
					}));

				}
			}else if(phase==PHASE.LOSE){
				if(sp_skip.isVisible()){
					sp_skip.setVisible(false);
					// A loss empties the whole pocket and copies HP and ENG into pd.ms. The
					// save happens before the fade, so the result is kept even if the scene change
					// does not finish.
					for(int i=0;i<pd.haveitemMax;i++){
						// The save happens here, before the fade finishes, so a loss is recorded
						// as soon as it is acknowledged.
						pd.pocketItem[i]=-1;
					}
					pd.ms.vit=bsc_memol.HP;
					pd.ms.eng=bsc_memol.ENG;
					phase=PHASE.MOVE;

					SPUtil.getInstance(ma).save_all(pd, gd);
					//フェードアウト
					Rectangle rect=new Rectangle(0,0,800,480,ma.getVertexBufferObjectManager());
					rect.setAlpha(0);
					rect.setColor(0,0,0);
					rect.registerEntityModifier(new SequenceEntityModifier(new AlphaModifier(0.8f,0,1),new DelayModifier(0.1f,new IEntityModifierListener(){
						public void onModifierStarted(final IModifier<IEntity> pModifier,final IEntity pItem){}
						public void onModifierFinished(final IModifier<IEntity> pModifier,final IEntity pItem){
							//最初から
							msp.release();
							ma.getResourceUtil().resetAllTexture();//テクスチャ解放
							KeyListenScene scene=new HomeScene(ma);
							ma.getSceneArray().clear();//シーン削除
							ma.appendScene(scene);
							ma.getEngine().setScene(scene);
						}
					})));
					myhud.attachChild(rect);
					return false;
				}
			}else if(phase==PHASE.RESULT){
				if(sp_skip.isVisible()){
					// Copies the battle HP and ENG back, saves, slides the black bars in and
					// switches to TutorialScene; MOVE blocks further taps meanwhile.
					pd.ms.vit=bsc_memol.HP;
					pd.ms.eng=bsc_memol.ENG;
					//消えて移動
					phase=PHASE.MOVE;

					//データを更新
					SPUtil.getInstance(ma).save_all(pd, gd);

					rect_end[0].registerEntityModifier(new MoveXModifier(0.3f,-800,0));
					rect_end[1].registerEntityModifier(new SequenceEntityModifier(new MoveXModifier(0.3f,800,0),new DelayModifier(0.2f,new IEntityModifierListener(){
						public void onModifierStarted(final IModifier<IEntity> pModifier,final IEntity pItem){}
						public void onModifierFinished(final IModifier<IEntity> pModifier,final IEntity pItem){
							msp.release();
							ma.getResourceUtil().resetAllTexture();//テクスチャ解放
							KeyListenScene scene=new TutorialScene(ma);
							ma.getSceneArray().clear();//シーン削除
							ma.appendScene(scene);
							ma.getEngine().setScene(scene);
						}
					})));
					attachChild(rect_end[0]);
					attachChild(rect_end[1]);
				}
			}
		}else if(pte.getAction()==TouchEvent.ACTION_UP||pte.getAction()==TouchEvent.ACTION_CANCEL){
			if(phase==PHASE.MAIN){
				if(turn){
					//プレイヤーのターン
					//ボタンを見て挙動をする
					if(bt_battles[0].checkRelease()){
						//攻撃開始
						phase=PHASE.ATTACKING;
						for(int i=0;i<4;i++){
							bt_battles[i].scReset();
							detachChild(bt_battles[i]);
						}
						text_battle.setText(pd.mmd[pd.vsMons].name+"に\n攻撃した！");
						//攻撃
						sp_memol.registerEntityModifier(new SequenceEntityModifier(
								new MoveModifier(0.1f,mx,mx-40,my,my-10,new IEntityModifierListener(){
									public void onModifierStarted(final IModifier<IEntity> pModifier,final IEntity pItem){}
									public void onModifierFinished(final IModifier<IEntity> pModifier,final IEntity pItem){
										//攻撃が当たる
										int dmg=(int)(bsc_memol.atk*(1.0f+((float)(random.nextInt(6)-3)*0.1f)));
										bsc_enemy.dmg(dmg);
										setDmgText(dmg,true);
										msp.play(2);
										if(pd.ms.drain){
											bsc_memol.heal((int)(dmg*0.2f));
										}
									}
								}),
								new MoveModifier(0.1f,mx-40,mx,my-10,my)
								)
								);
						// The 0.1 s delay matches the player's forward lunge. Eight 0.02 s steps
						// each jump from (mox,moy) to a random offset that shrinks from ±20 to ±5,
						// then the sprite snaps home, TURNEND is set and the skip icon shows.
						sp_monster.registerEntityModifier(new SequenceEntityModifier(
								new DelayModifier(0.1f),
								new MoveModifier(0.02f,mox,mox+random.nextInt(40)-20,moy,moy+random.nextInt(40)-20),
								new MoveModifier(0.02f,mox,mox+random.nextInt(40)-20,moy,moy+random.nextInt(40)-20),
								new MoveModifier(0.02f,mox,mox+random.nextInt(30)-15,moy,moy+random.nextInt(30)-15),
								new MoveModifier(0.02f,mox,mox+random.nextInt(30)-15,moy,moy+random.nextInt(30)-15),
								new MoveModifier(0.02f,mox,mox+random.nextInt(20)-10,moy,moy+random.nextInt(20)-10),
								new MoveModifier(0.02f,mox,mox+random.nextInt(20)-10,moy,moy+random.nextInt(20)-10),
								new MoveModifier(0.02f,mox,mox+random.nextInt(10)-5,moy,moy+random.nextInt(10)-5),
								new MoveModifier(0.02f,mox,mox+random.nextInt(10)-5,moy,moy+random.nextInt(10)-5),
								new DelayModifier(0.01f,new IEntityModifierListener(){
									public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem){}
									public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem){
										sp_monster.setPosition(mox,moy);
										phase=PHASE.TURNEND;
										sp_skip.setVisible(true);
									}
								})
								)
								);
					}else if(bt_battles[1].checkRelease()){
						//アイテム画面
						phase=PHASE.MENU;
						attachChild(rect_black);
						imc.set();

						myhud.attachChild(bt_batsu);
						bt_batsu.setPosition(700, 20);
						msp.play(0);

					}else if(bt_battles[2].checkRelease()){
						//相手観察

						phase=PHASE.MEMO;
						myhud.attachChild(rect_memo);
						myhud.attachChild(sp_tmpMonster);

						myhud.attachChild(bt_name);
						myhud.attachChild(text_name);
						myhud.attachChild(bt_info);
						myhud.attachChild(text_info);

						myhud.attachChild(bt_batsu);
						bt_batsu.setPosition(700, 20);
						setMemoTexts();
						msp.play(0);
					}else if(bt_battles[3].checkRelease()){
						//避ける
						phase=PHASE.ESCAPE;
						attachChild(rect_black);
						attachChild(bt_yes);
						if(bsc_memol.ENG>=5){
							text_notice.setText("ENGを5消費して逃げる？");
							attachChild(bt_no);
						}else{
							text_notice.setText("ENGが足りないので逃げられない！");
						}
						text_notice.setPosition(400-text_notice.getWidth()/2,100);
						attachChild(text_notice);
					}
				}
			}else if(phase==PHASE.MEMO){
				// NAMENTRY and INFOENTRY block taps until the dialog's callback or cancel listener
				// sets MEMO again.
				if(bt_name.checkRelease()){
					input_name();
					phase=PHASE.NAMENTRY;
					msp.play(0);
				}else if(bt_info.checkRelease()){
					input_info();
					phase=PHASE.INFOENTRY;
					msp.play(0);
				}else if(bt_batsu.checkRelease()){
					//終了
					phase=PHASE.MAIN;
					myhud.detachChild(rect_memo);
					myhud.detachChild(sp_tmpMonster);
					myhud.detachChild(bt_name);
					myhud.detachChild(text_name);
					myhud.detachChild(bt_info);
					myhud.detachChild(text_info);
					myhud.detachChild(bt_batsu);
					bt_batsu.scReset();
					msp.play(1);
				}
			}else if(phase==PHASE.ESCAPE){
				if(bsc_memol.ENG>=5){
					if(bt_yes.checkRelease()){
						// 避けて再移動
						//データを更新
						pd.ms.vit=bsc_memol.HP;
						pd.ms.eng=bsc_memol.ENG;
						pd.ms.eng-=5;
						pd.fmc[pd.vsMarray].flag=false;
						rect_end[0].registerEntityModifier(new MoveXModifier(0.3f,-800,0));
						rect_end[1].registerEntityModifier(new SequenceEntityModifier(new MoveXModifier(0.3f,800,0),new DelayModifier(0.2f,new IEntityModifierListener(){
							public void onModifierStarted(final IModifier<IEntity> pModifier,final IEntity pItem){}
							public void onModifierFinished(final IModifier<IEntity> pModifier,final IEntity pItem){
								msp.release();
								//テクスチャ解放
								ma.getResourceUtil().resetAllTexture();
								KeyListenScene scene=new AreaScene(ma);
								ma.getSceneArray().clear();//シーン削除
								ma.appendScene(scene);
								//エンジンセット
								ma.getEngine().setScene(scene);
							}
						})));
						attachChild(rect_end[0]);
						attachChild(rect_end[1]);
					}else if(bt_no.checkRelease()){
						detachChild(rect_black);
						detachChild(bt_yes);
						bt_no.scReset();
						detachChild(bt_no);
						detachChild(text_notice);
						phase=PHASE.MAIN;
					}
				}else if(bt_yes.checkRelease()){
					detachChild(rect_black);
					detachChild(bt_yes);
					detachChild(text_notice);
					phase=PHASE.MAIN;
				}
			}else if(phase==PHASE.MENU){
				// imc reports true when an item is chosen; its slot index becomes link_item.b and
				// the id stored there becomes link_item.a. The close button is still checked on
				// the same release.
				if(imc.myTouchEvent(pte)){


					phase=PHASE.CHECKING;
					//アイテムを選択した
					link_item.a=pd.pocketItem[imc.myselNum];
					link_item.b=imc.myselNum;

					checkItemClass.set(link_item);

					msp.play(0);

				}
				if(bt_batsu.checkRelease()){
					phase=PHASE.MAIN;
					bt_batsu.scReset();
					myhud.detachChild(bt_batsu);
					imc.det();
					detachChild(rect_black);
					msp.play(1);
				}
			}
			// lastbt is cleared on every release or cancel, whatever the phase.
			lastbt=null;
		}
		return false;
	}


	/*状態異常チェック*/
	public void checkPoison(){
		// Runs for the side whose turn just began. A poisoned side takes its tick and the phase
		// stays POISON, so the next tap runs the death and stun checks. An unpoisoned side goes
		// straight to the stun check under CANTMOVE.
		if(turn){
			//毒に侵されている
			if(bsc_memol.poison){
				bsc_memol.pcount++;
				// Poison takes 6% of max HP, truncated: HPmax 50 loses 3, while HPmax 10 loses 0.
				// It ends after the third tick.
				bsc_memol.dmg((int)(bsc_memol.HPmax*0.06f));
				if(bsc_memol.pcount>=3){
					bsc_memol.poison=false;
					bsc_memol.pcount=0;
				}
				text_battle.setText("毒が回ってきた。");
				sp_memol.registerEntityModifier(new SequenceEntityModifier(
						new MoveByModifier(0.1f,10,0),
						new MoveByModifier(0.1f,-20,0),
						new MoveByModifier(0.1f,10,0)
						));
				registerUpdateHandler(new TimerHandler(0.6f,new ITimerCallback(){
					public void onTimePassed(final TimerHandler pTimerHandler){
						sp_skip.setVisible(true);
					}
				}));
			}else{
				//どくにおかってないもうどうくチェック
				phase=PHASE.CANTMOVE;
				// If the player can move, the buttons return and no timer is started, because the
				// turn continues in MAIN.
				if(checkCanMove()){
					//動けますよ…
					sp_skip.setVisible(false);
					phase=PHASE.MAIN;
					for(int i=0;i<4;i++){
						attachChild(bt_battles[i]);
					}
					text_battle.setText("何をする？");
					return;
				}else{
					bsc_memol.scount++;
					if(bsc_memol.scount>=3){
						bsc_memol.stun=false;
						bsc_memol.scount=0;
					}
					text_battle.setText("動けない…");
				}
				registerUpdateHandler(new TimerHandler(0.6f,new ITimerCallback(){
					public void onTimePassed(final TimerHandler pTimerHandler){
						sp_skip.setVisible(true);
					}
				}));
			}
		}else{
			if(bsc_enemy.poison){
				bsc_enemy.pcount++;
				bsc_enemy.dmg((int)(bsc_enemy.HPmax*0.06f));
				if(bsc_enemy.pcount>=3){
					bsc_enemy.poison=false;
					bsc_enemy.pcount=0;
				}
				text_battle.setText(pd.mmd[pd.vsMons].name+"に\n毒が回ってきたようだ。");
				registerUpdateHandler(new TimerHandler(0.6f,new ITimerCallback(){
					public void onTimePassed(final TimerHandler pTimerHandler){
						sp_skip.setVisible(true);
					}
				}));
			}else{
				//毒に書かってない相手の動けるチェック
				phase=PHASE.CANTMOVE;
				// If the enemy can move it attacks at once, and attackOnEnemy moves the phase on
				// from CANTMOVE.
				if(checkCanMove()){
					//動ける！
					attackOnEnemy();
				}else{
					bsc_enemy.scount++;
					if(bsc_enemy.scount>=3){
						bsc_enemy.stun=false;
						bsc_enemy.scount=0;
					}
					text_battle.setText(pd.mmd[pd.vsMons].name+"は\n動ける状態ではないようだ。");
					registerUpdateHandler(new TimerHandler(0.6f,new ITimerCallback(){
						public void onTimePassed(final TimerHandler pTimerHandler){
							sp_skip.setVisible(true);
						}
					}));
				}
			}
		}
	}


	/*その他のチェック*/
	public int checkDead(){
		// Besides returning the result, this hides the skip icon and sets LOSE or WIN, so callers
		// only need to run the fade.
		if(bsc_memol.HP<=0){
			//戦闘不能！
			sp_skip.setVisible(false);
			phase=PHASE.LOSE;
			return 0;
		}else if(bsc_enemy.HP<=0){
			//撃破！
			sp_skip.setVisible(false);
			phase=PHASE.WIN;
			return 1;
		}
		return -1;
	}
	/**
	 * The stun flag is read for the side given by turn, so turn must already be flipped when this
	 * is called.
	 */
	public boolean checkCanMove(){
		if(turn){
			return !bsc_memol.stun;
		}else{
			return !bsc_enemy.stun;
		}
	}


	/*戦闘中*/
	public void setDmgText(int dmg,boolean isMemol){
		// Clearing modifiers restarts the rise if an earlier number is still moving. isMemol true
		// means the player dealt the damage, so the number shows on the monster; it rises 50 px
		// over 0.7 s and then hides.
		text_dmg.clearEntityModifiers();
		text_dmg.setText(""+dmg);
		text_dmg.setColor(1,1,1);
		if(!isMemol){
			text_dmg.setPosition(sp_memol.getX()+50,sp_memol.getY()+20);
		}else{
			text_dmg.setPosition(sp_monster.getX()+120,sp_monster.getY()+60);
		}
		text_dmg.setVisible(true);
		text_dmg.registerEntityModifier(new MoveByModifier(0.7f,0,-50,new IEntityModifierListener(){
			public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem){}
			public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem){
				text_dmg.setVisible(false);
			}
		}));
		UIupdate();
	}
	/**
	 * The same rise animation in green; isMemol true places it on the player, the opposite of
	 * setDmgText.
	 */
	public void setHealText(int heal,boolean isMemol){
		text_dmg.clearEntityModifiers();
		text_dmg.setText(""+heal);
		text_dmg.setColor(0,1,0);
		if(!isMemol){
			text_dmg.setPosition(sp_monster.getX()+120,sp_monster.getY()+60);
		}else{
			text_dmg.setPosition(sp_memol.getX()+50,sp_memol.getY()+20);
		}
		text_dmg.setVisible(true);
		text_dmg.registerEntityModifier(new MoveByModifier(0.7f,0,-50,new IEntityModifierListener(){
			public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem){}
			public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem){
				text_dmg.setVisible(false);
			}
		}));
		UIupdate();
	}
	/**
	 * Setting MAIN with turn false keeps the player buttons inactive during the attack. Damage
	 * uses the enemy's atk with the 0.7..1.2 spread, and the player's HP is clamped to at least 1,
	 * so this attack never knocks the player out.
	 */
	public void attackOnEnemy(){
		phase=PHASE.MAIN;
		text_battle.setText(pd.mmd[pd.vsMons].name+"の\n攻撃！");
		sp_monster.registerEntityModifier(new SequenceEntityModifier(
				new MoveModifier(0.1f,mox,mox+40,moy,moy+10,new IEntityModifierListener(){
					public void onModifierStarted(final IModifier<IEntity> pModifier,final IEntity pItem){}
					public void onModifierFinished(final IModifier<IEntity> pModifier,final IEntity pItem){
						//攻撃が当たる
						int dmg=(int)((float)bsc_enemy.atk*(1.0f+((float)(random.nextInt(6)-3)*0.1f)));
						bsc_memol.dmg(dmg);
						if(bsc_memol.HP<=1){
							bsc_memol.HP=1;
						}
						setDmgText(dmg,false);

						msp.play(2);
					}
				}),
				new MoveModifier(0.1f,mox+40,mox,moy+10,moy)
				)
				);
		//殴られている
		sp_memol.registerEntityModifier(new SequenceEntityModifier(
			new DelayModifier(0.1f),
			new MoveModifier(0.02f,mx,mx+random.nextInt(40)-20,my,my+random.nextInt(40)-20),
			new MoveModifier(0.02f,mx,mx+random.nextInt(40)-20,my,my+random.nextInt(40)-20),
			new MoveModifier(0.02f,mx,mx+random.nextInt(30)-15,my,my+random.nextInt(30)-15),
			new MoveModifier(0.02f,mx,mx+random.nextInt(30)-15,my,my+random.nextInt(30)-15),
			new MoveModifier(0.02f,mx,mx+random.nextInt(20)-10,my,my+random.nextInt(20)-10),
			new MoveModifier(0.02f,mx,mx+random.nextInt(20)-10,my,my+random.nextInt(20)-10),
			new MoveModifier(0.02f,mx,mx+random.nextInt(10)-5,my,my+random.nextInt(10)-5),
			new MoveModifier(0.02f,mx,mx+random.nextInt(10)-5,my,my+random.nextInt(10)-5),
			new DelayModifier(0.01f,new IEntityModifierListener(){
				public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem){}
				public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem){
					sp_memol.setPosition(mx,my);
					phase=PHASE.TURNEND;
					sp_skip.setVisible(true);
				}
			})
			)
			);
	}
	/**
	 * Fill width is the current/max ratio times 156 px: HP 30 of 50 gives 93.6 px.
	 */
	public void UIupdate(){
		rect_vit_enemy.setWidth((float)bsc_enemy.HP/(float)bsc_enemy.HPmax*156.0f);
		rect_vit_memol.setWidth((float)bsc_memol.HP/(float)bsc_memol.HPmax*156.0f);
		rect_eng_memol.setWidth((float)bsc_memol.ENG/(float)bsc_memol.ENGMAX*156.0f);
		text_pow.setText(bsc_memol.atk+"");
	}

	/*メモ用　*/
	public void input_name(){
		// Android dialogs must be built on the UI thread. An empty entry becomes "？？？", newlines
		// are removed, and names of 10 or more characters are cut to their first 10.
		ma.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				StringInputDialogBuilder builder=new StringInputDialogBuilder(ma,R.string.user_regist_title_name, R.string.user_regist_detail_name, R.string.user_regist_error_name, R.drawable.ic_launcher, pd.mmd[pd.vsMons].name, new Callback<String>(){
					@Override
					public void onCallback(String pCallbackValue) {

						String word="";
						word=pCallbackValue.length()!=0?pCallbackValue:"？？？";
						word=word.replaceAll("\n", "");
						if(word.length()>=10){
							word=word.substring(0, 10);
						}

						phase=PHASE.MEMO;
						pd.mmd[pd.vsMons].name=word;

						setMemoTexts();
					}
				},new DialogInterface.OnCancelListener(){
					@Override
					public void onCancel(DialogInterface dialog) {
						phase=PHASE.MEMO;
					}
				});
				final Dialog dialog = builder.create();
				dialog.show();
			}
		});
	}
	public void input_info(){
		// An empty note becomes "不明", newlines are removed, and the note is cut to 45 characters,
		// within text_info's 120-character capacity.
		ma.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				StringInputDialogBuilder builder=new StringInputDialogBuilder(ma,R.string.user_regist_title_info, R.string.user_regist_detail_info, R.string.user_regist_error_info, R.drawable.ic_launcher, pd.mmd[pd.vsMons].info, new Callback<String>(){
					@Override
					public void onCallback(String pCallbackValue) {

						String word="";
						word=pCallbackValue.length()!=0?pCallbackValue:"不明";
						word=word.replaceAll("\n", "");
						if(word.length()>=45){
							word=word.substring(0, 45);
						}

						phase=PHASE.MEMO;
						pd.mmd[pd.vsMons].info=word;

						setMemoTexts();
					}
				},new DialogInterface.OnCancelListener(){
					@Override
					public void onCancel(DialogInterface dialog) {
						phase=PHASE.MEMO;
					}
				});
				final Dialog dialog = builder.create();
				dialog.show();
			}
		});
	}
	/**
	 * The name is centred on bt_name, and the note is placed 5 px inside bt_info's top-left
	 * corner, where text_info wraps it.
	 */
	public void setMemoTexts(){
		text_name.setText(pd.mmd[pd.vsMons].name);
		adjustCenter(bt_name,text_name);
		text_info.setText(pd.mmd[pd.vsMons].info);
		text_info.setPosition(bt_info.getX()+5,bt_info.getY()+5);
	}

	/**
	 * Pauses background music only when a bgm object exists.
	 */
	@Override
	public void stopMusic() {
		if(bgm!=null){
			bgm.pause();
		}
	}
	/**
	 * Resumes background music only when a bgm object exists.
	 */
	@Override
	public void restartMusic() {
		if(bgm!=null){
			bgm.play();
		}
	}
}
