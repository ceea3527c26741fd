/*
 * Runs one turn-based battle between the player character and the monster pd.vsMons, and is driven
 * almost entirely by touch events. init copies the player's numbers from pd.ms and the monster's
 * from gd.mbd into two BattleStatusClass objects, builds every sprite and bar, and starts
 * waitTimer. After that, onSceneTouchEvent dispatches each touch on the PHASE field. Commands,
 * item effects and the monster's attack play animations, then reveal sp_skip. A tap on sp_skip
 * moves the battle on through checkDead, checkPoison, checkCanMove and attackOnEnemy, and the turn
 * flag swaps sides between turns. Winning, losing or escaping copies HP and ENG back into pd.ms,
 * then replaces the scene with AreaScene or HomeScene.
 */
package isy.ogn.memol.mld;

import android.app.Dialog;
import android.content.DialogInterface;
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

public class BattleScene extends KeyListenScene implements IOnSceneTouchListener {
	
	private final String folderName = "battle";
	/**
	 * Rest position of sp_memol. Every lunge and shake animation starts from it or returns to it.
	 */
	private int mx = 500;
	private int my = 170;
	private Sprite sp_memol;
	
	private Sprite sp_monster; //敵表示
	private Sprite sp_tmpMonster; //メモ画面の表示
	private TextureRegion tr_monster;
	
	private Rectangle rect_memo;
	private Text text_info;
	private Text text_name;
	private BTsprite bt_info;
	private BTsprite bt_name;
	
	private Rectangle rect_black; //背景の暗幕
	private Rectangle rect_end[]; //画面遷移
	
	private ItemMenuClass imc; //メニュー
	private Sprite window_menu; //メニュー
	private BTsprite[] bt_oneitem = new BTsprite[6];
	private TextureRegion tr_oneitem; //メニュー
	private BTsprite bt_yes;
	private BTsprite bt_no;
	private Text text_itemname[] = new Text[6];
	private Text text_notice;
	private BTsprite bt_batsu;
	private BTsprite bt_battles[] = new BTsprite[4]; //戦闘
	private Sprite window_battle; //戦闘
	private Text text_battle;
	private Sprite sp_skip; //戦闘
	private TiledTextureRegion ttr_battles;
	private Sprite spE_poison,spE_kizetu,spM_poison,spM_kizetu;
	
	private Text text_dmg; //戦闘
	private AnimatedSprite sp_vit_enemy;
	private AnimatedSprite sp_vit_memol; //戦闘
	private Rectangle rect_vit_underW_enemy;
	private Rectangle rect_vit_underB_enemy; //戦闘
	private Rectangle rect_vit_enemy;
	private Rectangle rect_vit_underW_memol;
	private Rectangle rect_vit_underB_memol; //戦闘
	private Rectangle rect_vit_memol;
	
	private AnimatedSprite sp_eng_memol;
	private Rectangle rect_eng_underW_memol;
	private Rectangle rect_eng_underB_memol; //戦闘
	private Rectangle rect_eng_memol;
	private AnimatedSprite sp_pow;
	private Text text_pow;
	
	private BattleStatusClass bsc_memol;
	private BattleStatusClass bsc_enemy;
	
	/**
	 * The code shown here never reads or writes page.
	 */
	private int page;
	/**
	 * True while the player acts and false while the monster acts. Only a tap on sp_skip that
	 * checkDead reports as "nobody dead" flips it.
	 */
	private boolean turn;
	/**
	 * Rest position of sp_monster, set in init so that the sprite is centred on (200, 200). The
	 * shake animations return to it.
	 */
	private int mox;
	private int moy;
	
	private NumberFormat nfNum = NumberFormat.getNumberInstance();
	private Random random = new Random();
	
	/**
	 * Decides which touches are accepted. WAIT, ATTACKING, MOVE, NAMENTRY and INFOENTRY have no
	 * branch in onSceneTouchEvent, so taps are ignored during the opening delay, running
	 * animations, scene transitions and open text dialogs.
	 */
	private enum PHASE{WAIT,POISON,CANTMOVE,MAIN, ATTACKING,TURNEND,MENU,ITEMUSE,ESCAPE,MOVE,CHECKING,LOSE,WIN,WHICH,MEMO,NAMENTRY,INFOENTRY,RESULT}
	private PHASE phase;
	
	/**
	 * a holds the selected item id and b holds its pocket slot index. Both are set when an item is
	 * picked in MENU, then used in CHECKING to name the item, look up its effects and clear
	 * pd.pocketItem[b].
	 */
	private Val2 link_item; //メニューとかの補助
	private CheckItemClass cic; 
	
	public BattleScene(MultiSceneActivity baseActivity) {
		super(baseActivity);
		init();
	}
	
	@Override
	public void init() {
		ma.ADmob_stop();
		myhud = new HUD();
		mycam.setHUD(myhud);
		
		// Drops any followed entity and pins the camera to the fixed 800x480 view, so the absolute
		// coordinates used below land on screen.
		mycam.setChaseEntity(null);
		mycam.reset();
		mycam.set(0, 0, 800, 480);
		mycam.setBounds(0, 0, 800, 480);
		mycam.setBoundsEnabled(false);
		
		// Runs before the copies into bsc_memol, so the copies read whatever setStatus leaves in
		// pd.ms.
		pd.ms.setStatus(gd,pd);
		// Touches are ignored until waitTimer switches the phase to MAIN 0.6 s after init.
		phase = PHASE.WAIT;
		
		// The battle works on these copies. pd.ms.vit and pd.ms.eng are written back only on a
		// win, a loss, an escape or the back key.
		bsc_memol = new BattleStatusClass();//メモルのバトルステータス
		bsc_memol.HPmax = pd.ms.vitMaxP;
		bsc_memol.HP = pd.ms.vit;
		bsc_memol.atk = pd.ms.powP;
		bsc_memol.ENGMAX = pd.ms.engMaxP;
		bsc_memol.ENG = pd.ms.eng;
		
		bsc_enemy = new BattleStatusClass(); //敵のバトルステータス
		// The monster always starts at its full HP from the table entry for pd.vsMons.
		bsc_enemy.HPmax = gd.mbd[pd.vsMons].hp;
		bsc_enemy.HP = bsc_enemy.HPmax;
		bsc_enemy.atk = gd.mbd[pd.vsMons].atk;
		
		
		tr_monster = (TextureRegion)getsp("monster", "monster_stand_"+pd.vsMons).getTextureRegion();
		sp_monster = getsp(tr_monster); //正面の敵
		// Centres the monster sprite on (200, 200). For example, a 160x120 sprite gives mox = 120
		// and moy = 140.
		mox = (int) (200 - sp_monster.getWidth()/2.0f);
		moy = (int) (200 - sp_monster.getHeight()/2.0f);
		sp_monster.setPosition(mox, moy);
		attachChild(sp_monster);
	
		// Dark overlay for the memo screen. It is attached to the HUD only while the phase is
		// MEMO.
		rect_memo = new Rectangle(0, 0, 800, 480, ma.getVertexBufferObjectManager());
		rect_memo.setColor(0, 0, 0);
		rect_memo.setAlpha(0.9f);
		
		sp_tmpMonster = getsp(tr_monster);
		sp_tmpMonster.setPosition(400-sp_tmpMonster.getWidth()/2, 240-sp_tmpMonster.getHeight()/2);
		
		bt_name = getbtsp("check","bt_name");
		bt_name.setPosition(400-bt_name.getWidth()/2, 20);
		bt_info = getbtsp("check","bt_info");
		bt_info.setPosition(400-bt_info.getWidth()/2, 360);
		
		text_name = getTEXT_C(gd.font_ui, 20);
		text_name.setColor(1, 1, 1);
		// Wraps the info text by letters at 334 px wide, with room for 120 characters. The text
		// sits inside bt_info once setMemoTexts places it.
		text_info = new Text(0, 0, gd.font_ui, "", 120, new TextOptions(AutoWrap.LETTERS, 334, HorizontalAlign.LEFT), ma.getVertexBufferObjectManager());
		text_info.setColor(1, 1, 1);
		
		sp_memol = getsp("battle","battleMemol"); //メモルのサイド画像
		sp_memol.setPosition(mx, my);
		attachChild(sp_memol);
		
		spE_poison = getsp(folderName,"sp_poison");
		spE_poison.setPosition(20, 80);
		spE_poison.setVisible(false);
		attachChild(spE_poison); //敵の毒
		spE_kizetu = getsp(folderName,"sp_kizetu");
		spE_kizetu.setPosition(200, 80);
		spE_kizetu.setVisible(false);
		attachChild(spE_kizetu); //敵の気絶
		spM_poison = getsp(folderName,"sp_poison");
		spM_poison.setPosition(480, 200);
		spM_poison.setVisible(false);
		attachChild(spM_poison); //味方の毒
		spM_kizetu = getsp(folderName,"sp_kizetu");
		spM_kizetu.setPosition(700, 200);
		spM_kizetu.setVisible(false);
		attachChild(spM_kizetu); //味方の気絶
		
		ttr_battles = (TiledTextureRegion)getanisp(folderName,"bt_battles" ,1,4).getTiledTextureRegion();
		for(int i = 0;i < bt_battles.length;i++){
			// The four tiles of one texture become the four command buttons. Index 0 is fight, 1
			// is item, 2 is memo and 3 is escape, which is the order the ACTION_UP branch checks
			// them in.
			bt_battles[i] = getbtsp((TextureRegion)ttr_battles.getTextureRegion(i)); //戦う・アイテム・メモる・逃げるのコマンド
			attachChild(bt_battles[i]);
		}
		bt_battles[0].setPosition(440, 20);
		bt_battles[1].setPosition(610, 20);
		bt_battles[2].setPosition(460, 90);
		bt_battles[3].setPosition(630, 90);
		// Re-sorts the children after the buttons are attached, so their z-order takes effect.
		sortChildren();
		
		setOnSceneTouchListener(this);
		
		// waitTimer fires once after 0.6 s and opens the MAIN phase.
		registerUpdateHandler(waitTimer);
		 
		rect_black = new Rectangle(0, 0, 800, 480, ma.getVertexBufferObjectManager());
		rect_black.setAlpha(0.9f);
		rect_black.setColor(0, 0, 0);
		
		bt_yes = getCommonbtsp("bt_yes");
		bt_yes.setPosition(300-bt_yes.getWidth()/2, 300);
		bt_no = getCommonbtsp("bt_no");
		bt_no.setPosition(500-bt_no.getWidth()/2, 300);
		text_notice = getTEXT_C(gd.font_ui_mid, 100);
		text_notice.setPosition(400-text_notice.getWidth()/2, 100);
		
		// Two black half-screen bars, kept off screen to the left and right. On a RESULT or escape
		// exit they slide to x = 0 in 0.3 s and cover the whole 800x480 screen before the scene
		// changes.
		rect_end = new Rectangle[2];
		for(int i = 0;i < 2;i++){
			rect_end[i] = new Rectangle(0, 0, 800, 240, ma.getVertexBufferObjectManager());
			rect_end[i].setColor(0, 0, 0);
		}
		rect_end[0].setPosition(-800,0);
		rect_end[1].setPosition(800, 240);
		
		// The player always moves first.
		turn = true;
		
		cic = new CheckItemClass(this, 50,ITEMMENUCALL.BATTLE,null);
		window_menu = getsp("ui","window_menu");
		window_menu.setPosition(400 - window_menu.getWidth()/2, 80);
		tr_oneitem = (TextureRegion)getsp("ui", "bt_oneitem").getTextureRegion();
		for(int i = 0;i < 6;i++){
			bt_oneitem[i] = getbtsp(tr_oneitem); //アイテムのボタン
			// Lays the six item buttons out in a 3x2 grid with centres 200 px apart horizontally
			// and 160 px apart vertically. For example, i = 4 gives column 1 and row 1, so its
			// centre is at (400, 320).
			bt_oneitem[i].setPosition(200 + (i%3)*200 - bt_oneitem[i].getWidth()/2, 160 + (i/3)*160);
			text_itemname[i] = getTEXT_L(gd.font_ui, 20); //アイテムの名前
		}
		bt_batsu = getbtsp("ui","batsu"); //閉じるボタン
		bt_batsu.setPosition(700, 20);
		
		link_item = new Val2();
		
		window_battle = getsp(folderName, "window_battle");
		window_battle.setPosition(30, 350);
		attachChild(window_battle); 
		
		text_battle = getTEXT_L(gd.font_ui, 200); //テキスト
		text_battle.setPosition(window_battle.getX() + 20, window_battle.getY() + 10);
		attachChild(text_battle);
		text_battle.setText("何をする？");
		
		sp_skip = getsp("ui","skip");
		// Sits in the bottom-right corner of the message window and spins forever. Its visibility
		// is the signal that the next tap advances the battle.
		sp_skip.setPosition(window_battle.getX() + window_battle.getWidth() - sp_skip.getWidth(), window_battle.getY()+window_battle.getHeight() - sp_skip.getHeight());
		sp_skip.registerEntityModifier(new LoopEntityModifier(new RotationModifier(2.0f, 0, 360)));
		attachChild(sp_skip);
		sp_skip.setVisible(false);
		
		text_dmg = getTEXT_C(gd.font_dp, 10);
		text_dmg.setVisible(false);
		attachChild(text_dmg);
		
		
		sp_vit_enemy = getanisp("ui","vit" ,2,1); //HP
		sp_vit_enemy.animate(800,true);
		sp_vit_enemy.setPosition(20, 20);
		attachChild(sp_vit_enemy);
		
		// Each gauge has three layers: a white 160x20 frame, a black 156x16 inside, and a white
		// 156x16 fill whose width UIupdate scales.
		rect_vit_underW_enemy = new Rectangle(sp_vit_enemy.getX()+sp_vit_enemy.getWidth()+10, sp_vit_enemy.getY()+5, 160, 20, ma.getVertexBufferObjectManager()); //HPの白
		rect_vit_underW_enemy.setColor(1, 1, 1);
		attachChild(rect_vit_underW_enemy);
		rect_vit_underB_enemy = new Rectangle(rect_vit_underW_enemy.getX()+2, rect_vit_underW_enemy.getY()+2, 160-4, 20-4, ma.getVertexBufferObjectManager()); //HPの黒
		rect_vit_underB_enemy.setColor(0, 0, 0);
		attachChild(rect_vit_underB_enemy);
		rect_vit_enemy = new Rectangle(rect_vit_underW_enemy.getX()+2, rect_vit_underW_enemy.getY()+2, 160-4, 20-4, ma.getVertexBufferObjectManager()); //HPの白
		rect_vit_enemy.setColor(1, 1, 1);
		attachChild(rect_vit_enemy);
		
		sp_vit_memol = getanisp("ui","vit" ,2,1); //HP
		sp_vit_memol.animate(800,true);
		sp_vit_memol.setPosition(460, 410);
		attachChild(sp_vit_memol);
		
		rect_vit_underW_memol = new Rectangle(sp_vit_memol.getX()+sp_vit_memol.getWidth()+10, sp_vit_memol.getY()+5, 160, 20, ma.getVertexBufferObjectManager()); //HPの白
		rect_vit_underW_memol.setColor(1, 1, 1);
		attachChild(rect_vit_underW_memol);
		rect_vit_underB_memol = new Rectangle(rect_vit_underW_memol.getX()+2, rect_vit_underW_memol.getY()+2, 160-4, 20-4, ma.getVertexBufferObjectManager()); //HPの黒
		rect_vit_underB_memol.setColor(0, 0, 0);
		attachChild(rect_vit_underB_memol);
		rect_vit_memol = new Rectangle(rect_vit_underW_memol.getX()+2, rect_vit_underW_memol.getY()+2, 160-4, 20-4, ma.getVertexBufferObjectManager()); //HPの白
		rect_vit_memol.setColor(1, 1, 1);
		attachChild(rect_vit_memol);
		
		sp_eng_memol = getanisp("ui","eng" ,2,1); //ENG
		sp_eng_memol.animate(800,true);
		sp_eng_memol.setPosition(460, 445);
		attachChild(sp_eng_memol);
		
		rect_eng_underW_memol = new Rectangle(sp_eng_memol.getX()+sp_eng_memol.getWidth()+10, sp_eng_memol.getY()+5, 160, 20, ma.getVertexBufferObjectManager()); //ENGの白
		rect_eng_underW_memol.setColor(1, 1, 1);
		attachChild(rect_eng_underW_memol);
		rect_eng_underB_memol = new Rectangle(rect_eng_underW_memol.getX()+2, rect_eng_underW_memol.getY()+2, 160-4, 20-4, ma.getVertexBufferObjectManager()); //ENGの黒
		rect_eng_underB_memol.setColor(0, 0, 0);
		attachChild(rect_eng_underB_memol);
		rect_eng_memol = new Rectangle(rect_eng_underW_memol.getX()+2, rect_eng_underW_memol.getY()+2, 160-4, 20-4, ma.getVertexBufferObjectManager()); //ENGの白
		rect_eng_memol.setColor(1, 1, 1);
		attachChild(rect_eng_memol);
		
		sp_pow = getanisp("ui","pow" ,2,1); //パワー
		sp_pow.animate(800,true);
		sp_pow.setPosition(700, 410);
		attachChild(sp_pow);
		
		text_pow = getTEXT_L(gd.font_ui_mid, 20); //テキスト
		// Placeholder text that UIupdate replaces with bsc_memol.atk before the first frame.
		text_pow.setText("10");
		text_pow.setPosition(sp_pow.getX() + sp_pow.getWidth() + 10, sp_pow.getY() + sp_pow.getHeight()/2-text_pow.getHeight()/2);
		attachChild(text_pow);
		
		UIupdate();
		

		// Collects the distinct item ids in the pocket into slots, then loads one texture per
		// distinct id into mtr. For example, pocket [3, -1, 3, 7] gives slots [3, 7, -1, ...] and
		// nin = 2.
		int nin; //アイテム画像の種類数
		int[] slots;
		nin = 0;
		// Only 30 distinct ids fit. A further id finds no free entry in the inner loop and is
		// neither stored nor counted.
		slots = new int[30]; //かぶり的なチェック
		for(int i = 0;i < slots.length;i++) slots[i] = -1;
		for(int i = 0;i < pd.haveitemMax;i++){ //パーティの最大所持数
			if(pd.pocketItem[i] != -1){ //0ッ欄のニャいか？
				// Empty slots (-1) are filtered out before this check, because checkTR would
				// report -1 as already present while slots still has free entries.
				if(checkTR(slots, pd.pocketItem[i])){ //重複はニャいか
					for(int j = 0;j < 30;j++){
						if(slots[j] == -1){
							slots[j] = pd.pocketItem[i];
							nin++;
							break;
						}
					}
				}
			}
		}
		// When the pocket is empty, mtr is not replaced.
		if(nin > 0){
			mtr = new MyTextureRegion[nin];
			for(int i = 0;i < mtr.length;i++){
				mtr[i] = new MyTextureRegion();
				mtr[i].num = slots[i];
				mtr[i].tr = (TextureRegion)getsp("item", "item_" + mtr[i].num).getTextureRegion();
				LOGd("tr:"+mtr[i].num);
			}
		}
		
		imc = new ItemMenuClass(this);
	}
	
	/**
	 * Returns true when itemId is not yet in slots.
	 */
	public boolean checkTR(int[] slots,int itemId){ //中身の重複チェック
		boolean send = true;
		for(int i = 0;i < slots.length;i++){
			if(slots[i] == itemId){
				send = false;
				break;
			}
		}
		return send;
	}
	
	@Override
	public void prepareSoundAndMusic() {
		try {
			// The BGM is created and started only when bgm is null. The sound pool is rebuilt on
			// every call.
			if(bgm == null){
				LOGd("bgmLoad");
				bgm = MusicFactory.createMusicFromAsset(getBaseActivity().getMusicManager(), getBaseActivity(), "battle.ogg");
				playBGM(true);
			}
			// The indices used by msp.play throughout the scene follow this array: 0 press, 1
			// cancel, 2 attack, 3 deny, 4 eat, 5 beat and 6 throw.
			msp = new MySoundPool(7, pd);
			String s[] = new String[7];
			s[0] = "press.mp3";
			s[1] = "cancel.mp3";
			s[2] = "attack.mp3";
			s[3] = "deny.mp3";
			s[4] = "eat.ogg";
			s[5] = "beat.mp3";
			s[6] = "throw.wav";
			msp.load(ma, s);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent e) {
    	// The back key abandons the battle: HP is set to 1, the field monster's flag is cleared
    	// and the game finishes. Every key event returns false.
    	if (e.getAction() == KeyEvent.ACTION_DOWN) //backキーが押されたら
            if(e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            	bgm.stop();
            	bgm = null;
            	pd.ms.vit = 1;
            	pd.fmc[pd.vsMarray].flag = false;
            	getBaseActivity().GameFinish();
            }
		return false;
    }
	
	/**
	 * One-shot timer that init registers. It lets the first touch count only 0.6 s after the scene
	 * appears.
	 */
	public TimerHandler waitTimer = new TimerHandler(0.6f, new ITimerCallback(){
		public void onTimePassed(final TimerHandler pTimerHandler) {
			phase = PHASE.MAIN;
		}
	});
	
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		// Entities queued in delsp and Huddelsp are detached here, after the frame's update has
		// finished. Each list is then cleared so nothing is detached twice.
		for( IEntity ie : delsp ){
			 detachChild(ie);
		}
		delsp.clear();
		for( IEntity ie : Huddelsp ){
			 myhud.detachChild(ie);
		}
		Huddelsp.clear();
	 }
	
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pte) {
		final float x = pte.getX();
		final float y = pte.getY();
		pos = new POS(x, y);
		int i;
		
		// Runs for every touch action, before the down and up branches. The phase is changed here
		// first, so the same event then reaches the branch for the new phase below.
		if(phase == PHASE.CHECKING){ //アイテム確認
			// cic reports 0 for back, 1 for eat, 2 for beat and 3 for throw. Any other value
			// leaves the phase as CHECKING.
			int c = cic.myTouchEvent_battle(pte);
			if(c == 0){ //アイテム詳細画面の、戻る
				msp.play(1);
				phase = PHASE.MENU;
				
				return false;
			} else if(c == 1){ //アイテムを食べる
				imc.det();
				detachChild(rect_black);
				myhud.detachChild(bt_batsu);
				text_battle.setText(pd.imd[link_item.a].name+"を食べた。");
				msp.play(4);

				//消費後処理
				for(i = 0;i < 3;i++){
					switch(gd.emc.kouka[i]){
						case 0: //ev
							bsc_memol.heal(gd.emc.value[i]);
							setHealText(gd.emc.value[i],true);
							break;
						case 1: //ee
							bsc_memol.engUp(gd.emc.value[i]);
							break;
						case 2: //ePATK
							pd.ms.powBase += gd.emc.value[i];
							break;
						case 3: //eMHP
							pd.ms.vitBaseMax += gd.emc.value[i];
							break;
						case 4: //eMENG
							pd.ms.engBaseMax += gd.emc.value[i];
							break;
						case 5:
							bsc_memol.poison = false;
							bsc_memol.pcount = 0;
							break;
						case 6:
							//小毒
							bsc_memol.poison = true;
							bsc_memol.pcount = 0;
							break;
						default:break;
					}
				}
				// Runs after the base stats have changed, so bsc_memol picks them up before the
				// gauges are redrawn.
				bsc_memol.statusUpdate(pd, gd);
				UIupdate();
				
				// The eaten item always leaves the pocket. Eating costs no ENG, and sp_skip
				// appears at once.
				pd.pocketItem[link_item.b] = -1; //アイテムを消す

				phase = PHASE.ITEMUSE;
				sp_skip.setVisible(true);
				for(i = 0;i < 4;i++){
					bt_battles[i].scReset();
					detachChild(bt_battles[i]);
				}
			} else if(c == 2){ //アイテムを叩く
				imc.det();
				detachChild(rect_black);
				myhud.detachChild(bt_batsu);
				// A needBeatPower of -1 means beating has no effect. Otherwise the current atk
				// must reach the need. For example, a need of 12 against atk 10 fails with the
				// "not strong enough" text, and the item stays in the pocket.
				if(gd.ibd[link_item.a].needBeatPower == -1){
					text_battle.setText(pd.imd[link_item.a].name+"を\n叩いてみたが何も起こらなかった。");
					msp.play(5);
				} else if(gd.ibd[link_item.a].needBeatPower <= bsc_memol.atk){
					text_battle.setText(pd.imd[link_item.a].name+"を\n叩いた。");
					msp.play(5);
					for(i = 0;i < 3;i++){
						// Applies up to three effects from gd.bmc: heal, ENG up, a temporary
						// plusatk bonus, stunning the monster, or stunning the player.
						switch(gd.bmc.kouka[i]){
							case 0: //bv
								bsc_memol.heal(gd.bmc.value[i]);
								setHealText(gd.bmc.value[i],true);
								break;
							case 1: //be
								bsc_memol.engUp(gd.bmc.value[i]);
								break;
							case 2: //batk
								bsc_memol.plusatk += gd.bmc.value[i];
								setATKpText(gd.bmc.value[i],true);
								break;
							case 3: //bstun
								bsc_enemy.stun = true;
								bsc_enemy.scount = 0;
								break;
							case 4: //kstun
								bsc_memol.stun = true;
								bsc_memol.scount = 0;
								break;
							default:break;//none
						}
					}
					bsc_memol.statusUpdate(pd, gd);
					UIupdate();
					pd.pocketItem[link_item.b] = -1;
				} else {
					text_battle.setText(pd.imd[link_item.a].name+"を\n叩いてみたが何も起こらなかった。\n力が足りないようだ。");
					msp.play(5);
				}
				
				phase = PHASE.ITEMUSE;
				
				registerUpdateHandler(new TimerHandler(0.6f, new ITimerCallback(){
					public void onTimePassed(final TimerHandler pTimerHandler) {
						sp_skip.setVisible(true);
					}
				}));

				for(i = 0;i < 4;i++){
					bt_battles[i].scReset();
					detachChild(bt_battles[i]);
				}
				// Beating costs one ENG whether or not it worked. With no ENG left, it costs 2 HP
				// instead.
				for(i = 0;i < 1;i++){
					if(bsc_memol.ENG>=1){
						bsc_memol.ENG--;
					} else {
						bsc_memol.dmg(2);
					}
				}
				UIupdate();
			} else if(c == 3){ //アイテムを投げる
				imc.det();
				detachChild(rect_black);
				myhud.detachChild(bt_batsu);
				text_battle.setText(pd.imd[link_item.a].name+"を\n投げつけた。");
				msp.play(6);
				phase = PHASE.ITEMUSE;
				
				for(i = 0;i < 4;i++){
					bt_battles[i].scReset();
					detachChild(bt_battles[i]);
				}
				
				// The throw's effects wait 0.6 s, which gives the throw sound a lead before any
				// damage numbers appear.
				registerUpdateHandler(new TimerHandler(0.6f, new ITimerCallback(){
					public void onTimePassed(final TimerHandler pTimerHandler) {
								// For these particular monster and item pairs, the throw effect
								// table is replaced by a single fixed effect before it is applied.
								if(pd.vsMons==11 && link_item.a == 55){
									gd.tmc.kouka[0] =   1; gd.tmc.kouka[1] =  -1 ; gd.tmc.kouka[2] =  -1 ;
									gd.tmc.value[0] = 999; gd.tmc.value[1] =  -1 ; gd.tmc.value[2] =  -1 ;
								}
								if(pd.vsMons==18 && link_item.a == 81){
									gd.tmc.kouka[0] =   0; gd.tmc.kouka[1] =  -1 ; gd.tmc.kouka[2] =  -1 ;
									gd.tmc.value[0] = 100; gd.tmc.value[1] =  -1 ; gd.tmc.value[2] =  -1 ;
								}
								if(pd.vsMons==5 && link_item.a == 13){
									gd.tmc.kouka[0] =   0; gd.tmc.kouka[1] =  -1 ; gd.tmc.kouka[2] =  -1 ;
									gd.tmc.value[0] = 100; gd.tmc.value[1] =  -1 ; gd.tmc.value[2] =  -1 ;
								}
								if(pd.vsMons==13 && link_item.a == 37){
									gd.tmc.kouka[0] =   0; gd.tmc.kouka[1] =  -1 ; gd.tmc.kouka[2] =  -1 ;
									gd.tmc.value[0] =  50; gd.tmc.value[1] =  -1 ; gd.tmc.value[2] =  -1 ;
								}
								if(pd.vsMons==13 && link_item.a == 39){
									gd.tmc.kouka[0] =   1; gd.tmc.kouka[1] =  -1 ; gd.tmc.kouka[2] =  -1 ;
									gd.tmc.value[0] = 100; gd.tmc.value[1] =  -1 ; gd.tmc.value[2] =  -1 ;
								}
								if(pd.vsMons==27 && link_item.a == 32){
									gd.tmc.kouka[0] =   1; gd.tmc.kouka[1] =  -1 ; gd.tmc.kouka[2] =  -1 ;
									gd.tmc.value[0] = 150; gd.tmc.value[1] =  -1 ; gd.tmc.value[2] =  -1 ;
								}
							
								//消費後処理
								int i;
								for(i = 0;i < 3;i++){
									switch(gd.tmc.kouka[i]){
										case 0: //tdmg
										{
											// Damage is the player's atk plus the item value, with
											// a minimum of 1. For example, atk 10 with a value of
											// -15 gives -5, which is raised to 1.
											int dmg = bsc_memol.atk + gd.tmc.value[i];
											if(dmg <= 0)dmg = 1;
											bsc_enemy.dmg(dmg);
											setDmgText(dmg, true);
										}
											break;
										case 1: //teat
										{	
											bsc_enemy.heal(gd.tmc.value[i]);
											setHealText(gd.tmc.value[i], false);
										}
											break;
										case 2: //ptoxic
											bsc_enemy.poison = true;
											bsc_enemy.pcount = 0;
											break;
										case 3: //preATK
										{
											int datk = gd.tmc.value[i];
											// Lowers the monster's atk but never below 3. For
											// example, atk 8 minus 10 gives -2, which becomes 3.
											bsc_enemy.atk -= datk;
											if(bsc_enemy.atk <= 3){
												bsc_enemy.atk = 3;
											}
											setReductionText(datk, false);
										}
											break;
										case 4: //pKstun
											bsc_enemy.stun = true;
											bsc_enemy.scount = 0;
											break;
										default: break; //none
									}
								}
								bsc_memol.statusUpdate(pd, gd);
								pd.pocketItem[link_item.b] = -1;
								
								// Throwing costs two ENG. Each missing point costs 2 HP instead,
								// so ENG 1 ends at ENG 0 plus 2 damage.
								for(i = 0;i < 2;i++){
									if(bsc_memol.ENG>=1){
										bsc_memol.ENG--;
									} else {
										bsc_memol.dmg(2);
									}
								}
								
								UIupdate();
								
								// Shakes the monster with random offsets that shrink from ±20 to
								// ±5 in 0.02 s steps. The final listener snaps it back to its rest
								// position.
								sp_monster.registerEntityModifier(
										new SequenceEntityModifier(
												new DelayModifier(0.1f),
												new MoveModifier(0.02f, mox, mox+random.nextInt(40)-20, moy, moy+random.nextInt(40)-20),
												new MoveModifier(0.02f, mox, mox+random.nextInt(40)-20, moy, moy+random.nextInt(40)-20),
												new MoveModifier(0.02f, mox, mox+random.nextInt(30)-15, moy, moy+random.nextInt(30)-15),
												new MoveModifier(0.02f, mox, mox+random.nextInt(30)-15, moy, moy+random.nextInt(30)-15),
												new MoveModifier(0.02f, mox, mox+random.nextInt(20)-10, moy, moy+random.nextInt(20)-10),
												new MoveModifier(0.02f, mox, mox+random.nextInt(20)-10, moy, moy+random.nextInt(20)-10),
												new MoveModifier(0.02f, mox, mox+random.nextInt(10)-5, moy, moy+random.nextInt(10)-5),
												new MoveModifier(0.02f, mox, mox+random.nextInt(10)-5, moy, moy+random.nextInt(10)-5),
												new DelayModifier(0.01f, new IEntityModifier.IEntityModifierListener() {
									                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
									                }
									                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
									                	sp_monster.setPosition(mox, moy);
									                }
									            })
									            )
										);
								
								registerUpdateHandler(new TimerHandler(0.6f, new ITimerCallback(){
									public void onTimePassed(final TimerHandler pTimerHandler) {
										sp_skip.setVisible(true);
									}
								}));
					}
				}));
			}
		}
		
		// Buttons register the press here with checkTouch. The ACTION_UP branch then confirms with
		// checkRelease, so a command acts on release.
		if(pte.getAction() == TouchEvent.ACTION_DOWN){
			if(phase == PHASE.MAIN){
				if(turn){
					for( i = 0;i < bt_battles.length;i++ ){
						bt_battles[i].checkTouch();
					}
				}
			} else if(phase == PHASE.ESCAPE){
				bt_yes.checkTouch();
				// bt_no is attached only when ENG is at least 5, so it is tested only then.
				if(bsc_memol.ENG >= 5){
					bt_no.checkTouch();
				}
			} else if(phase == PHASE.MEMO){
				bt_name.checkTouch();
				bt_info.checkTouch();
				bt_batsu.checkTouch();
			} else if(phase == PHASE.MENU){
				imc.myTouchEvent(pte);
				bt_batsu.checkTouch();
			} else if(phase == PHASE.TURNEND || phase == PHASE.ITEMUSE || phase == PHASE.CANTMOVE){
				// Ends a turn once sp_skip shows. checkDead tests the player first, so if both
				// sides reach 0 HP the battle is lost.
				if(sp_skip.isVisible()){
							// checkDead itself switches the phase to LOSE or WIN. The fade
							// listener then shows sp_skip, and the next tap is handled by that
							// branch.
							int cd = checkDead();
							if(cd==0){
								text_battle.setText("戦闘不能になった…");
								sp_skip.setVisible(false);
								spM_poison.setVisible(false);
								spM_kizetu.setVisible(false);
								sp_memol.registerEntityModifier(
										new AlphaModifier(0.6f,1,0, new IEntityModifier.IEntityModifierListener() {
							                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							                }
							                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							                	sp_skip.setVisible(true);
							                }
							            }
									    ));
							} else if(cd==1){
								sp_skip.setVisible(false);
								text_battle.setText(pd.mmd[pd.vsMons].name+"を\nやっつけた！");
								spE_poison.setVisible(false);
								spE_kizetu.setVisible(false);
								sp_monster.registerEntityModifier(
										new AlphaModifier(0.6f,1,0, new IEntityModifier.IEntityModifierListener() {
							                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							                }
							                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							                	sp_skip.setVisible(true);
							                }
							            }
									    ));
							} else {
								sp_skip.setVisible(false);
								phase = PHASE.POISON;
								// Swaps sides before checkPoison, so poison and stun are checked
								// for whoever is about to act.
								turn = !turn;
								checkPoison();
							}
					
				}
			} else if(phase == PHASE.POISON){
				//ポイズン
					if(sp_skip.isVisible()){
							// Poison damage can kill, so deaths are checked again before the side
							// is allowed to act.
							int cd = checkDead();
							if(cd==0){
								text_battle.setText("戦闘不能になった…");
								sp_skip.setVisible(false);
								spM_poison.setVisible(false);
								spM_kizetu.setVisible(false);
								sp_memol.registerEntityModifier(
										new AlphaModifier(0.6f,1,0, new IEntityModifier.IEntityModifierListener() {
							                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							                }
							                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							                	sp_skip.setVisible(true);
							                }
							            }
									    ));
							} else if(cd==1){
								sp_skip.setVisible(false);
								text_battle.setText(pd.mmd[pd.vsMons].name+"を\nやっつけた！");
								spE_poison.setVisible(false);
								spE_kizetu.setVisible(false);
								sp_monster.registerEntityModifier(
										new AlphaModifier(0.6f,1,0, new IEntityModifier.IEntityModifierListener() {
							                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							                }
							                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							                	sp_skip.setVisible(true);
							                }
							            }
									    ));
							} else {
								phase = PHASE.CANTMOVE;
								sp_skip.setVisible(false);
								// While stunned, the phase stays CANTMOVE and the turn is not
								// flipped here. The next sp_skip tap goes through the
								// TURNEND/ITEMUSE/CANTMOVE branch, which flips the turn.
								if(checkCanMove()){
									if(turn){
										phase = PHASE.MAIN;
										for(i = 0;i < 4;i++){
											attachChild(bt_battles[i]);
										}
										text_battle.setText("何をする？");
									} else {
										attackOnEnemy();
									}
								} else{
									if(turn){
										bsc_memol.scount++;
										// A stun lasts three skipped turns: scount goes 1, 2, 3
										// and clears on the third.
										if(bsc_memol.scount>=3){
											bsc_memol.stun = false;
											bsc_memol.scount = 0;
										}
										text_battle.setText("動けない…");
									} else {
										bsc_enemy.scount++;
										if(bsc_enemy.scount>=3){
											bsc_enemy.stun = false;
											bsc_enemy.scount = 0;
										}
										text_battle.setText(pd.mmd[pd.vsMons].name+"は\n動ける状態ではないようだ。");
									}
									registerUpdateHandler(new TimerHandler(0.6f, new ITimerCallback(){
										public void onTimePassed(final TimerHandler pTimerHandler) {
											sp_skip.setVisible(true);
										}
									}));
								}
							}
					
				}
			} else if(phase == PHASE.WIN){
				if(sp_skip.isVisible()){
					sp_skip.setVisible(false);
					phase = PHASE.RESULT;
					if(pd.isFieldItemOpened()){
						text_battle.setText(pd.mmd[pd.vsMons].name+"は\n何かを落としていった。");
						// Drop roll from 0 to 99: below 60 (60%) gives drop[0], 60 to 84 (25%)
						// gives drop[1], and 85 to 99 (15%) gives drop[2].
						int gi = random.nextInt(100); //ドロップアイテムの抽選
						int in;
						if(gi < 60){
							in = gd.mbd[pd.vsMons].drop[0];
						} else if(gi < 85){
							in = gd.mbd[pd.vsMons].drop[1];
						} else {
							in = gd.mbd[pd.vsMons].drop[2];
						}
						// The drop goes into the first free field item slot, on the current floor
						// at the player's x. If every slot is in use, no drop is placed.
						for(i = 0;i < pd.fimax;i++){
							if(!pd.fic[i].flag){
								pd.fic[i].flag = true;
								pd.fic[i].num = in;
								pd.fic[i].onFloor = pd.floor;
								pd.fic[i].x = (int) (pd.ms.nowx);
								break;
							}
						}
					} else {
						text_battle.setText("戦いに勝利した！");
					}
					
					// Clears the flag of the field monster this battle started from.
					pd.fmc[pd.vsMarray].flag = false;
					
					registerUpdateHandler(new TimerHandler(0.6f, new ITimerCallback(){
						public void onTimePassed(final TimerHandler pTimerHandler) {
							sp_skip.setVisible(true);
						}
					}));
				}
			} else if(phase == PHASE.LOSE){
				if(sp_skip.isVisible()){
					sp_skip.setVisible(false);
					// Losing empties every pocket slot. The HP copied back is the battle HP, which
					// checkDead found to be 0 or below.
					for(i = 0;i < pd.haveitemMax;i++)pd.pocketItem[i] = -1;
					pd.ms.vit = bsc_memol.HP;
					pd.ms.eng = bsc_memol.ENG;
					
					// MOVE has no touch branch, so further taps are ignored during the fade.
					phase = PHASE.MOVE;
					SPUtil.getInstance(ma).save_all(pd, gd);

					final Rectangle rect = new Rectangle(0, 0, 800, 480, ma.getVertexBufferObjectManager());
					rect.setAlpha(0f);
					rect.setColor(0, 0, 0);
					// Fades a HUD rectangle to black over 0.8 s and waits 0.1 s. It then stops the
					// music, frees the sounds and textures, and makes HomeScene the only scene.
					rect.registerEntityModifier(
						new SequenceEntityModifier(
							new AlphaModifier(0.8f, 0, 1.0f),
					        new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener() {    //遅延して画面を切り替える
					        	public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					        	}
					            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					            	stopBGM();
					            	msp.release();
									ma.getResourceUtil().resetAllTexture();
									KeyListenScene scene = new HomeScene(ma);
									ma.getSceneArray().clear();
									ma.appendScene(scene);
									ma.getEngine().setScene(scene);
					            }
					        })
					    ));
					myhud.attachChild(rect);
				}
			} else if(phase == PHASE.RESULT){
				if(sp_skip.isVisible()){
					// Writes the battle HP and ENG back and sets gd.battleend before save_all, so
					// the save holds the result.
					pd.ms.vit = bsc_memol.HP;
					pd.ms.eng = bsc_memol.ENG;
					gd.battleend = true;
					
					phase = PHASE.MOVE;
					SPUtil.getInstance(ma).save_all(pd, gd);

					// Both bars slide in over 0.3 s, and only the second carries the listener that
					// waits 0.2 s and switches to AreaScene.
					rect_end[0].registerEntityModifier(new MoveXModifier(0.3f, -800, 0));
					rect_end[1].registerEntityModifier(
							
							new SequenceEntityModifier(
									
						new MoveXModifier(0.3f, 800, 0),
				        new DelayModifier(0.2f, new IEntityModifier.IEntityModifierListener() {    //遅延して画面を切り替える
				        	public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				        	}
				            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				            	stopBGM();
				            	msp.release();
								ma.getResourceUtil().resetAllTexture();
								KeyListenScene scene = new AreaScene(ma);
								ma.getSceneArray().clear();
								ma.appendScene(scene);
								ma.getEngine().setScene(scene);
				            }
				        })
				    ));
					attachChild(rect_end[0]);
					attachChild(rect_end[1]);
				}
			}
		} else if(pte.getAction() == TouchEvent.ACTION_UP || pte.getAction() == TouchEvent.ACTION_CANCEL){
			if(phase == PHASE.MAIN){
				if(turn){
					if(bt_battles[0].checkRelease()){ //0:戦う
						phase = PHASE.ATTACKING;
						for(i = 0;i < 4;i++){
							bt_battles[i].scReset();
							detachChild(bt_battles[i]);
						}
						
						text_battle.setText(pd.mmd[pd.vsMons].name+"に\n攻撃した！");
						sp_memol.registerEntityModifier(
								new SequenceEntityModifier(
										new MoveModifier(0.1f, mx, mx-40, my, my-10,
											new IEntityModifier.IEntityModifierListener() {
											    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
											    }
											    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
											    	// Damage is atk times (1 + k·0.1) with k from -3 to
											    	// 2, truncated. For example, atk 10 gives 7 to 12
											    	// (70% to 120%). It is applied when the lunge
											    	// reaches its far point.
											    	int dmg = (int) (bsc_memol.atk*(1+(random.nextInt(6)-3)*0.1f));
											    	bsc_enemy.dmg(dmg);
											    	setDmgText(dmg,true);
											    	msp.play(2);
											    	//ドレイン
											    	if(pd.ms.drain){
											    		// Drain heals 20% of the damage, truncated, so 7
											    		// damage heals 1.
											    		bsc_memol.heal((int) (dmg*0.2f));
											    	}
											    	//毒
											    	if(!bsc_enemy.poison)if(pd.ms.toxic)if(random.nextInt(100)<18){
													    bsc_enemy.poison = true;
													    bsc_enemy.pcount = 0;
												    }
											     }
											}
										),
										new MoveModifier(0.1f, mx-40, mx, my-10, my)
								)
						);
						
						sp_monster.registerEntityModifier(
								new SequenceEntityModifier(
										new DelayModifier(0.1f),
										new MoveModifier(0.02f, mox, mox+random.nextInt(40)-20, moy, moy+random.nextInt(40)-20),
										new MoveModifier(0.02f, mox, mox+random.nextInt(40)-20, moy, moy+random.nextInt(40)-20),
										new MoveModifier(0.02f, mox, mox+random.nextInt(30)-15, moy, moy+random.nextInt(30)-15),
										new MoveModifier(0.02f, mox, mox+random.nextInt(30)-15, moy, moy+random.nextInt(30)-15),
										new MoveModifier(0.02f, mox, mox+random.nextInt(20)-10, moy, moy+random.nextInt(20)-10),
										new MoveModifier(0.02f, mox, mox+random.nextInt(20)-10, moy, moy+random.nextInt(20)-10),
										new MoveModifier(0.02f, mox, mox+random.nextInt(10)-5, moy, moy+random.nextInt(10)-5),
										new MoveModifier(0.02f, mox, mox+random.nextInt(10)-5, moy, moy+random.nextInt(10)-5),
										new DelayModifier(0.01f, new IEntityModifier.IEntityModifierListener() {
							                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							                }
							                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							                	sp_monster.setPosition(mox, moy);
							                	// The turn ends only after the shake has finished,
							                	// so the sp_skip tap cannot arrive while the monster
							                	// is still moving.
							                	phase = PHASE.TURNEND;
							                	sp_skip.setVisible(true);
							                }
							            })
							            )
								);
					} else if(bt_battles[1].checkRelease()){ //1:アイテム
						phase = PHASE.MENU;
						attachChild(rect_black);
						// The dark backdrop goes on the scene and the close button on the HUD.
						// Both are removed again by the close button or by an eat, beat or throw.
						imc.set();
						myhud.attachChild(bt_batsu);
						bt_batsu.setPosition(700, 20);
						msp.play(0);
					} else if(bt_battles[2].checkRelease()){ //2:メモる
						// The memo view is built on the HUD, so it covers the battle scene and its
						// buttons until bt_batsu closes it.
						phase = PHASE.MEMO;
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
					} else if(bt_battles[3].checkRelease()){ //3:逃げる
						phase = PHASE.ESCAPE;
						attachChild(rect_black);
						attachChild(bt_yes);
						// Escaping needs 5 ENG of the battle's own ENG. Without it only bt_yes is
						// shown, and it works as a close button.
						if(bsc_memol.ENG >= 5){
							text_notice.setText("ENGを5消費して逃げる？");
							attachChild(bt_no);
						} else {
							text_notice.setText("ENGが足りないので逃げられない！");
						}
						text_notice.setPosition(400-text_notice.getWidth()/2, 100);
						attachChild(text_notice);
						msp.play(0);
					}
				}
			} else if(phase == PHASE.MEMO){
				if(bt_name.checkRelease()){ //0:名前
					// The dialog opens on the UI thread, and NAMENTRY blocks touches until its
					// callback or cancel listener sets the phase back to MEMO.
					input_name();
					phase = PHASE.NAMENTRY;
					msp.play(0);
				} else if(bt_info.checkRelease()){ //1:情報
					input_info();
					phase = PHASE.INFOENTRY;
					msp.play(0);
				} else if(bt_batsu.checkRelease()){
					phase = PHASE.MAIN;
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
			} else if(phase == PHASE.ESCAPE){
				// Escape needs 5 ENG. With less, only bt_yes is shown and it acts as a close
				// button.
				if(bsc_memol.ENG >= 5){
					if(bt_yes.checkRelease()){
						phase = PHASE.MOVE;
						msp.play(0);
						
						pd.ms.vit = bsc_memol.HP;
						pd.ms.eng = bsc_memol.ENG;
						// The ENG cost comes off the value copied back into pd.ms, not off
						// bsc_memol. Escaping does not call save_all.
						pd.ms.eng -= 5;
						pd.fmc[pd.vsMarray].flag = false;
						
						rect_end[0].registerEntityModifier(new MoveXModifier(0.3f, -800, 0));
						rect_end[1].registerEntityModifier(
								
								new SequenceEntityModifier(
										
							new MoveXModifier(0.3f, 800, 0),
					        new DelayModifier(0.2f, new IEntityModifier.IEntityModifierListener() {    //遅延して画面を切り替える
					        	public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					        	}
					            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					            	// Unlike the other exits, this one stops and releases the BGM
					            	// directly and then sets bgm to null.
					            	bgm.stop();
					            	bgm.release();
					            	bgm = null;
					            	msp.release();
					            	ma.getResourceUtil().resetAllTexture();
									KeyListenScene scene = new AreaScene(ma);
									ma.getSceneArray().clear();
									ma.appendScene(scene);
									ma.getEngine().setScene(scene);
					            }
					        })
					    ));
						attachChild(rect_end[0]);
						attachChild(rect_end[1]);
					} else if(bt_no.checkRelease()){
						detachChild(rect_black);
						detachChild(bt_yes);
						bt_no.scReset();
						detachChild(bt_no);
						detachChild(text_notice);
						
						phase = PHASE.MAIN;
						msp.play(1);
					}
				} else {
					if(bt_yes.checkRelease()){
						detachChild(rect_black);
						detachChild(bt_yes);
						detachChild(text_notice);
						
						phase = PHASE.MAIN;
						msp.play(1);
					}
				}
			} else if(phase == PHASE.MENU){
				// A selection copies the item id and its pocket index into link_item before
				// cic.set, so the detail view and the later effects refer to the same slot.
				if(imc.myTouchEvent(pte)){
					phase = PHASE.CHECKING;
					link_item.a = pd.pocketItem[imc.myselNum];
					link_item.b = imc.myselNum;
					cic.set(link_item);
				}
				// Close is tested even when the same release selected an item.
				if(bt_batsu.checkRelease()){ //閉じる
					phase = PHASE.MAIN;
					bt_batsu.scReset();
					myhud.detachChild(bt_batsu);
					imc.det();
					detachChild(rect_black);
					msp.play(1);
				}
			}
			lastbt = null;
		}
		return false;
	}
	
	/**
	 * Handles poison for the side named by turn and hands over to the stun check when that side is
	 * not poisoned. Poison deals 6% of max HP, truncated, so max HP 50 loses 3 and max HP 10 loses
	 * 0. It wears off after three ticks.
	 */
	public void checkPoison(){
		if(turn){
			if(bsc_memol.poison){
				bsc_memol.pcount++;
				bsc_memol.dmg((int) (bsc_memol.HPmax*0.06f));
				
				if(bsc_memol.pcount >= 3){
					bsc_memol.poison = false;
					bsc_memol.pcount = 0;
				}
				text_battle.setText("毒が回ってきた。");
				sp_memol.registerEntityModifier(new SequenceEntityModifier(
						new MoveByModifier(0.1f,10,0),
						new MoveByModifier(0.1f,-20,0),
						new MoveByModifier(0.1f,10,0)
				));
				// With poison, the phase stays POISON and sp_skip appears after 0.6 s. The POISON
				// branch of onSceneTouchEvent then checks deaths and stun on the next tap.
				registerUpdateHandler(new TimerHandler(0.6f, new ITimerCallback(){
					public void onTimePassed(final TimerHandler pTimerHandler) {
						sp_skip.setVisible(true);
					}
				}));
				UIupdate();
			}else{
				//動けるかチェックして、動いたり動かなかったりなど
				phase = PHASE.CANTMOVE;
				// A player who can act goes straight to MAIN with the command buttons and needs no
				// sp_skip tap.
				if(checkCanMove()){
					sp_skip.setVisible(false);
					phase = PHASE.MAIN;
					for(int i = 0;i < 4;i++){
						attachChild(bt_battles[i]);
					}
					text_battle.setText("何をする？");
					
				} else {
					bsc_memol.scount++;
					if(bsc_memol.scount>=3){
						bsc_memol.stun = false;
						bsc_memol.scount = 0;
					}
					text_battle.setText("動けない…");
					registerUpdateHandler(new TimerHandler(0.6f, new ITimerCallback(){
						public void onTimePassed(final TimerHandler pTimerHandler) {
							sp_skip.setVisible(true);
						}
					}));
				}
			}
		} else {
			if(bsc_enemy.poison){
				bsc_enemy.pcount++;
				bsc_enemy.dmg((int) (bsc_enemy.HPmax*0.06f));
				
				if(bsc_enemy.pcount >= 3){
					bsc_enemy.poison = false;
					bsc_enemy.pcount = 0;
				}

				text_battle.setText(pd.mmd[pd.vsMons].name+"に\n毒が回ってきたようだ。");
				registerUpdateHandler(new TimerHandler(0.6f, new ITimerCallback(){
					public void onTimePassed(final TimerHandler pTimerHandler) {
						sp_skip.setVisible(true);
					}
				}));
				UIupdate();
			}else{
				//動けるかチェックして、動いたり動かなかったりなど
				phase = PHASE.CANTMOVE;
				if(checkCanMove()){
					// The monster attacks at once when it can act, and attackOnEnemy sets phase
					// and sp_skip itself.
					attackOnEnemy();
				} else {
					bsc_enemy.scount++;
					if(bsc_enemy.scount>=3){
						bsc_enemy.stun = false;
						bsc_enemy.scount = 0;
					}
					text_battle.setText(pd.mmd[pd.vsMons].name+"は\n動ける状態ではないようだ。");
					registerUpdateHandler(new TimerHandler(0.6f, new ITimerCallback(){
						public void onTimePassed(final TimerHandler pTimerHandler) {
							sp_skip.setVisible(true);
						}
					}));
				}
			}
		}
	}
	
	/**
	 * Returns 0 and sets LOSE when the player's HP is at most 0, returns 1 and sets WIN when the
	 * monster's is, and returns -1 otherwise. Both deaths also hide sp_skip.
	 */
	public int checkDead(){
		int result=0;
		if(bsc_memol.HP<=0){
			sp_skip.setVisible(false);
			phase = PHASE.LOSE;
		} else if(bsc_enemy.HP<=0){
			sp_skip.setVisible(false);
			phase = PHASE.WIN;
			result = 1;
		} else {
			result = -1;
		}
		return result;
	}
	
	public boolean checkCanMove(){
		// Tests only the stun flag of the side whose turn it is.
		return turn ? (bsc_memol.stun==false) : (bsc_enemy.stun==false);
	}
	
	/**
	 * Here isMemol means the player dealt the damage, so the number is drawn over the monster. The
	 * heal, reduction and ATK helpers use isMemol as the target instead.
	 */
	public void setDmgText(int dmg,boolean isMemol){
		// All four number helpers share text_dmg. Clearing its modifiers stops an earlier float,
		// so a new number restarts from its own position.
		text_dmg.clearEntityModifiers();
		text_dmg.setText(""+dmg);
		text_dmg.setColor(1, 1, 1);
		if(!isMemol){
			text_dmg.setPosition(sp_memol.getX()+50, sp_memol.getY()+20);
		} else {
			text_dmg.setPosition(sp_monster.getX()+120, sp_monster.getY()+60);
		}
		text_dmg.setVisible(true);
		// The number rises 50 px over 0.7 s and then hides.
		text_dmg.registerEntityModifier(new MoveByModifier(0.7f, 0, -50, new IEntityModifier.IEntityModifierListener() {
		    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
		    }
		    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
		    	text_dmg.setVisible(false);
		     }
		}));
		UIupdate();
	}
	
	public void setHealText(int heal,boolean isMemol){
		text_dmg.clearEntityModifiers();
		text_dmg.setText(""+heal);
		// Green marks healing. The damage number is white, and reductions and ATK bonuses are red.
		text_dmg.setColor(0, 1, 0);
		if(!isMemol){
			text_dmg.setPosition(sp_monster.getX()+120, sp_monster.getY()+60);
		} else {
			text_dmg.setPosition(sp_memol.getX()+50, sp_memol.getY()+20);
		}
		text_dmg.setVisible(true);
		text_dmg.registerEntityModifier(new MoveByModifier(0.7f, 0, -50, new IEntityModifier.IEntityModifierListener() {
		    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
		    }
		    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
		    	text_dmg.setVisible(false);
		     }
		}));
		UIupdate();
	}
	
	public void setReductionText(int redu,boolean isMemol){
		text_dmg.clearEntityModifiers();
		// Prefixes a minus sign, unlike setATKpText, which shows the same red colour without one.
		text_dmg.setText("-"+redu);
		text_dmg.setColor(1, 0, 0);
		if(!isMemol){
			text_dmg.setPosition(sp_monster.getX()+120, sp_monster.getY()+60);
		} else {
			text_dmg.setPosition(sp_memol.getX()+50, sp_memol.getY()+20);
		}
		text_dmg.setVisible(true);
		text_dmg.registerEntityModifier(new MoveByModifier(0.7f, 0, -50, new IEntityModifier.IEntityModifierListener() {
		    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
		    }
		    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
		    	text_dmg.setVisible(false);
		     }
		}));
		UIupdate();
	}
	
	public void setATKpText(int atkp,boolean isMemol){
		text_dmg.clearEntityModifiers();
		text_dmg.setText(""+atkp);
		text_dmg.setColor(1, 0, 0);
		if(!isMemol){
			text_dmg.setPosition(sp_monster.getX()+120, sp_monster.getY()+60);
		} else {
			text_dmg.setPosition(sp_memol.getX()+50, sp_memol.getY()+20);
		}
		text_dmg.setVisible(true);
		text_dmg.registerEntityModifier(new MoveByModifier(0.7f, 0, -50, new IEntityModifier.IEntityModifierListener() {
		    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
		    }
		    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
		    	text_dmg.setVisible(false);
		     }
		}));
		UIupdate();
	}
	
	public void attackOnEnemy(){
		// The phase becomes MAIN, but the MAIN branches test turn, which is false here, so the
		// command buttons are not pressable during the monster's attack.
		phase = PHASE.MAIN;
		text_battle.setText(pd.mmd[pd.vsMons].name+"の\n攻撃！");
		sp_monster.registerEntityModifier(new SequenceEntityModifier(
				new MoveModifier(0.1f, mox, mox+40, moy, moy+10,
					new IEntityModifier.IEntityModifierListener() {
					    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					    }
					    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					    	// Uses the same 70% to 120% damage roll as the player's attack, here
					    	// on the monster's atk.
					    	int dmg = (int) (bsc_enemy.atk*(1+(random.nextInt(6)-3)*0.1f));
							bsc_memol.dmg(dmg);
							setDmgText(dmg,false);
							msp.play(2);
							//毒
							boolean po=false;
							// These monsters poison the player with a 1 in 4 chance on a hit,
							// unless pd.ms.uPoison is set or the player is already poisoned.
							if(pd.vsMons==7)po=true;
							if(pd.vsMons==10)po=true;
							if(pd.vsMons==16)po=true;
							if(pd.vsMons==17)po=true;
							if(pd.vsMons==26)po=true;
							if(po)if(random.nextInt(4)==0)if(!pd.ms.uPoison){
								if(!bsc_memol.poison){
									bsc_memol.poison = true;
									bsc_memol.pcount = 0;
								}
							}
							//スタン
							boolean st=false;
							// These monsters stun the player with a 1 in 4 chance on a hit, unless
							// pd.ms.uStun is set or the player is already stunned.
							if(pd.vsMons==14)st=true;
							if(pd.vsMons==22)st=true;
							if(pd.vsMons==28)st=true;
							if(st)if(random.nextInt(4)==0)if(!pd.ms.uStun){
								if(!bsc_memol.stun){
									bsc_memol.stun = true;
									bsc_memol.scount = 0;
								}
							}
							
							UIupdate();
					     }
					}
				),
				new MoveModifier(0.1f, mox+40, mox, moy+10, moy)
		));
		
		sp_memol.registerEntityModifier(
				new SequenceEntityModifier(
					new DelayModifier(0.1f),
					new MoveModifier(0.02f, mx, mx+random.nextInt(40)-20, my, my+random.nextInt(40)-20),
					new MoveModifier(0.02f, mx, mx+random.nextInt(40)-20, my, my+random.nextInt(40)-20),
					new MoveModifier(0.02f, mx, mx+random.nextInt(30)-15, my, my+random.nextInt(30)-15),
					new MoveModifier(0.02f, mx, mx+random.nextInt(30)-15, my, my+random.nextInt(30)-15),
					new MoveModifier(0.02f, mx, mx+random.nextInt(20)-10, my, my+random.nextInt(20)-10),
					new MoveModifier(0.02f, mx, mx+random.nextInt(20)-10, my, my+random.nextInt(20)-10),
					new MoveModifier(0.02f, mx, mx+random.nextInt(10)-5, my, my+random.nextInt(10)-5),
					new MoveModifier(0.02f, mx, mx+random.nextInt(10)-5, my, my+random.nextInt(10)-5),
					new DelayModifier(0.01f, new IEntityModifier.IEntityModifierListener() {
		                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
		                }
		                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
		                	sp_memol.setPosition(mx, my);
		                	// The monster's turn ends when the player's shake finishes, and
		                	// sp_skip then waits for the tap that checks deaths and flips turn.
		                	phase = PHASE.TURNEND;		                	
		                	sp_skip.setVisible(true);
		                }
		            })
		            )
			);
	}
	
	public void UIupdate(){
		// Each fill is 156 px times current over max. For example, HP 30 of 60 gives 78 px. The
		// widths are not clamped, so values outside 0 to max give fills outside the frame.
		rect_vit_enemy.setWidth((float)bsc_enemy.HP/(float)bsc_enemy.HPmax*156);
		rect_vit_memol.setWidth((float)bsc_memol.HP/(float)bsc_memol.HPmax*156);
		rect_eng_memol.setWidth((float)bsc_memol.ENG/(float)bsc_memol.ENGMAX*156);
		text_pow.setText(""+bsc_memol.atk);
		
		// The four status icons mirror the poison and stun flags of both sides, so they stay in
		// step wherever UIupdate runs.
		if(bsc_memol.poison) {
			spM_poison.setVisible(true); //味方の毒
		} else {
			spM_poison.setVisible(false); //味方の毒
		}
		if(bsc_memol.stun) {
			spM_kizetu.setVisible(true); //味方の気絶
		} else {
			spM_kizetu.setVisible(false); //味方の気絶
		}
		if(bsc_enemy.poison) {
			spE_poison.setVisible(true); //敵の毒
		} else {
			spE_poison.setVisible(false); //敵の毒
		}
		if(bsc_enemy.stun) {
			spE_kizetu.setVisible(true); //敵の気絶
		} else {
			spE_kizetu.setVisible(false); //敵の気絶
		}
		
		
	}
	
	public void input_name(){
		// Android dialogs must be created on the UI thread, so the builder runs through
		// runOnUiThread and starts with the current name.
		ma.runOnUiThread(new Runnable(){
			public void run() {
				StringInputDialogBuilder builder = new StringInputDialogBuilder(ma,
					R.string.user_regist_title_name,
					R.string.user_regist_detail_name, 
					R.string.user_regist_error_name, R.drawable.ic_launcher, pd.mmd[pd.vsMons].name,
					new Callback<String>(){
						public void onCallback(String pCallbackValue) {
								String word;
								// An empty entry becomes "？？？" and newlines are removed. Names of
								// 10 or more characters are cut to 10, so a 12-character entry
								// keeps its first 10.
								if(pCallbackValue.length() != 0) word = pCallbackValue;
								else word = "？？？";
								word = word.replaceAll("\n", "");
								if(word.length() >= 10) {
									word = word.substring(0, 10);
								}

								phase = PHASE.MEMO;
								
								// The new name is written straight into pd.mmd and so also
								// replaces the name used in the battle messages.
								pd.mmd[pd.vsMons].name = word;
								setMemoTexts();
							}
						},
						new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								phase = PHASE.MEMO;
							}
						});
					Dialog dialog = builder.create();
					dialog.show();
				}});
	}
	
	public void input_info(){
		ma.runOnUiThread(new Runnable(){
			public void run() {
				StringInputDialogBuilder builder = new StringInputDialogBuilder(ma,
					R.string.user_regist_title_info,
					R.string.user_regist_detail_info, 
					R.string.user_regist_error_info, R.drawable.ic_launcher,
					pd.mmd[pd.vsMons].info,
					new Callback<String>(){
						public void onCallback(String pCallbackValue) {
								String word;
								// An empty entry becomes "不明" and newlines are removed. Text of 45
								// or more characters is cut to 45.
								if(pCallbackValue.length() != 0) word = pCallbackValue;
								else word = "不明";
								word = word.replaceAll("\n", "");
								if(word.length() >= 45) {
									word = word.substring(0, 45);
								}

								phase = PHASE.MEMO;
								
								pd.mmd[pd.vsMons].info = word;
								setMemoTexts();
							}
						},
						new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								phase = PHASE.MEMO;
							}
						});
					Dialog dialog = builder.create();
					dialog.show();
				}});
	}
	
	/**
	 * Centres the name on bt_name and places the info text 5 px inside the top-left corner of
	 * bt_info, where it wraps at the 334 px set in init.
	 */
	public void setMemoTexts(){
		text_name.setText(pd.mmd[pd.vsMons].name);
		adjustCenter(bt_name, text_name);
		text_info.setText(pd.mmd[pd.vsMons].info);
		text_info.setPosition(bt_info.getX()+5, bt_info.getY()+5);
	}
	
	@Override
	public void stopMusic() {
		// Pauses only when a BGM exists, because bgm is null after an escape or a back-key exit.
		if(bgm != null) bgm.pause();
	}

	@Override
	public void restartMusic() {
		// Resumes only when a BGM exists.
		if(bgm != null) bgm.play();
	}
}
