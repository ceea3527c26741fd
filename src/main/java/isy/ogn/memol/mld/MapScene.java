/*
 * Runs the world map screen. It shows the map background and up to five area buttons, reveals the
 * river, cave and ruins buttons according to pd.progress, and starts accepting touches after a 0.6
 * second wait. Touches go through the PHASE state machine: tutorial dialogs from EventClass run in
 * EVENT, a locked-area message runs in ERR, and button presses are handled in MAIN. Picking an
 * area sets pd.area and pd.floor, builds gd.ad, fills the spawn tables pd.fmc and pd.fic through
 * the matching set method and saves. It then fades to black on the HUD and swaps in the next scene
 * once the fade ends; the home button skips the spawn and save steps.
 */
package isy.ogn.memol.mld;

import android.view.KeyEvent;
import android.view.MotionEvent;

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
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.modifier.IModifier;

public class MapScene extends KeyListenScene implements IOnSceneTouchListener {
	/**
	 * Folder name passed to getsp and getbtsp when the map sprites are loaded.
	 */
	private final String folderName = "map";	//リソースフォルダ名
	private EventClass eventHandler;			//イベント記述クラス
	private Sprite map_back;					//ステージ背景
	private BTsprite map_home;					//街
	private BTsprite map_forest;				//森
	private BTsprite map_river;					//川
	private BTsprite map_cave;					//洞窟
	private BTsprite map_iseki;					//遺跡
	/**
	 * Controls onSceneTouchEvent: only MAIN reacts to the buttons, EVENT and ERR pass touches to
	 * eventHandler, and WAIT and MOVE ignore input.
	 */
	private PHASE phase;						//フェーズ管理
	private UIhomeClass uic;
	/**
	 * Built without auto-reset, so it fires once, 0.6 s after init registers it; until then phase
	 * stays WAIT and early taps are dropped.
	 */
	public TimerHandler waitTimer;				//タイマー
	private NumberFormat nfNum = NumberFormat.getNumberInstance();	//数値整形用
	// 乱数用
	private Random random = new Random();						//乱数
	
	//初期化コンストラクタ
	public MapScene(MultiSceneActivity base){
		super(base);
		//ウェイト後に操作可能にする
		waitTimer = new TimerHandler(0.6f, new ITimerCallback() {
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				// Normal play, unless tutorial step 9 is pending; in that case the dialog for step
				// 9 opens and input is routed to it.
				phase = PHASE.MAIN;
				//チュートリアル中ならイベント開始
				if(pd.tutop == 9){
					phase = PHASE.EVENT;
					eventHandler.set(9, false);
				}
			}
		});
		// waitTimer is assigned above before init runs, because init registers it as an update
		// handler.
		init();
	}
	
	@Override
	public void init(){
		//ADmob非表示
		ma.ADmob_stop();
		//背景黒に
		setBackground(new Background(0f, 0f, 0f));
		//マップ背景画像
		float x = 0f, y = 0f;
		map_back = getsp(folderName, "map_back");
		attachChild(map_back);
		// Cleared so that the first area chosen on this screen builds new area data instead of
		// reusing data left by an earlier scene.
		gd.ad = null;
		//hud
		myhud = new HUD();
		mycam.setHUD(myhud);
		// Drops any follow target and resets the view to a fixed 800x480 screen at the origin,
		// which matches the full-screen fade rectangle used for transitions.
		mycam.setChaseEntity(null);
		mycam.reset();
		mycam.set(0f, 0f, 800f, 480f);
		mycam.setBounds(0f, 0f, 800f, 480f);
		mycam.setBoundsEnabled(false);
		//フェーズ
		phase = PHASE.WAIT;
		//遷移先ボタン
		x = 540f; y = 240f;
		map_home = getbtsp(folderName, "map_home");
		map_home.setPosition(x, y);
		attachChild(map_home);
		x = 200f; y = 280f;
		map_forest = getbtsp(folderName, "map_forest");
		map_forest.setPosition(x, y);
		attachChild(map_forest);
		x = 540f; y = 100f;
		map_river = getbtsp(folderName, "map_river");
		map_river.setPosition(x, y);
		attachChild(map_river);
		// Locked areas stay hidden until pd.progress reaches 1 for the river, 2 for the cave and 3
		// for the ruins.
		map_river.setVisible(false);
		//進行度に合わせて解放済みのもの
		if(pd.progress >= 1) map_river.setVisible(true);
		x = 320f; y = 40f;
		map_cave = getbtsp(folderName, "map_cave");
		map_cave.setPosition(x, y);
		attachChild(map_cave);
		map_cave.setVisible(false);
		//進行度に合わせて解放済みのもの
		if(pd.progress >= 2) map_cave.setVisible(true);
		x = 80f; y = 70f;
		map_iseki = getbtsp(folderName, "map_iseki");
		map_iseki.setPosition(x, y);
		attachChild(map_iseki);
		map_iseki.setVisible(false);
		//進行度に合わせて解放済みのもの
		if(pd.progress >= 3) map_iseki.setVisible(true);
		//チュートリアル1回目までは街と森を表示しない
		if(pd.tutop < 10){
			// Home and forest stay fully transparent during the early tutorial steps; an EVENT
			// result of 3 in onSceneTouchEvent fades them in over 0.6 s.
			map_home.setAlpha(0f);
			map_forest.setAlpha(0f);
		}
		
		// 表示順を変える
		sortChildren();
		// 自分をリスナに登録
		setOnSceneTouchListener(this);
		//ウェイト
		registerUpdateHandler(waitTimer);
		
		//イベント記述クラスの初期化
		eventHandler = new EventClass(this, 50, 2);
		// Sets pd.area to 1000, outside the 0 to 3 range the area buttons assign, and saves the
		// base data right away.
		pd.area = 1000;
		SPUtil.getInstance(ma).save_base(pd);
	}
	
	@Override
	public void prepareSoundAndMusic() {
		try {
			// Music is loaded once and kept while bgm is non-null, but the two-sound pool is
			// rebuilt on every call. Any exception is printed and swallowed, which leaves the
			// fields as they were.
			if(bgm == null) {
				LOGd("bgmLoad");
				bgm = MusicFactory.createMusicFromAsset(getBaseActivity().getMusicManager(), getBaseActivity(), "wind.ogg");
				playBGM(true);
			}
			msp = new MySoundPool(2, pd);
			String [] s = {"press.mp3", "cancel.mp3"};
			msp.load(ma, s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		//戻るボタンが押されたときの処理
		if(e.getAction() == KeyEvent.ACTION_DOWN){
			switch(e.getKeyCode()){
			case KeyEvent.KEYCODE_BACK:
				// Stops and drops the music before asking the activity to finish; the method
				// returns false for every key.
				bgm.stop();
				bgm = null;
				getBaseActivity().GameFinish();
				break;
			}
		}
		return false;
	}

	/*
	 * 毎アルゴリズムサイクル毎に呼ばれる
	 */
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		// Adds nothing to the base update, which is where waitTimer and the fade modifiers are
		// advanced.
		super.onManagedUpdate(pSecondsElapsed);
	}
	
	/*タッチイベント制御
	 * @see org.andengine.entity.scene.IOnSceneTouchListener#onSceneTouchEvent(org.andengine.entity.scene.Scene, org.andengine.input.touch.TouchEvent)
	 */
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pte) {
		float x = pte.getX(); float y = pte.getY();
		// Stores the touch point in the inherited pos before the phase checks.
		pos = new POS(x, y);
		//スイッチ開きっぱなし回避
		if (pte.getAction() == MotionEvent.ACTION_DOWN) {
			if(phase == PHASE.EVENT){	//イベント中
				// eventHandler reports which dialog control was hit. A result of 0 advances the
				// tutorial counter and returns to MAIN, and 3 fades in home and forest; any other
				// value keeps the dialog open.
				int k = eventHandler.myTouchEvent(pte);
				if(k == 0) {	//次へボタン
					pd.tutop++;
					phase = PHASE.MAIN;
				}
				else if(k == 3){	//チュートリアルが1周終わったとき
					map_home.registerEntityModifier(new AlphaModifier(0.6f, 0f, 1f));
					map_forest.registerEntityModifier(new AlphaModifier(0.6f, 0f, 1f));
				}
			}
			else if(phase == PHASE.MAIN){	//通常時
				//AREAボタンの判定
				map_home.checkTouch();
				// A press only marks the buttons; the area to enter is decided on release below.
				map_forest.checkTouch();
				map_river.checkTouch();
				map_cave.checkTouch();
				map_iseki.checkTouch();
			}
			else if(phase == PHASE.ERR){	//入れないエリアを押したとき
				// In the locked-area message only a result of 0 closes it; any other touch keeps
				// the scene in ERR.
				int k = eventHandler.myTouchEvent(pte);
				if(k == 0) {	//戻るボタン
					phase = PHASE.MAIN;
				}
			}
		}
		else if((pte.getAction() == MotionEvent.ACTION_UP) || (pte.getAction() == MotionEvent.ACTION_CANCEL)) {
			// Releases act only in MAIN; in every other phase the whole else-if chain is skipped
			// and only lastbt is cleared. Buttons are tested in the order home, forest, river,
			// cave, ruins, and the first one that reports a release wins.
			if(phase != PHASE.MAIN);	//通常時以外
			else if(map_home.checkRelease()){	//HOMEにて
				msp.play(0);
				// MOVE blocks all further input, so a second tap cannot start another transition
				// during the fade.
				phase = PHASE.MOVE;
				Rectangle rect = new Rectangle(0f, 0f, 800f, 480f, 
						ma.getVertexBufferObjectManager());
				rect.setAlpha(0f);
				rect.setColor(0f, 0f, 0f);
				// Fades a black full-screen rectangle from alpha 0 to 1 over 0.5 s and waits 0.1
				// s. It then tears this scene down: music stopped, sounds released, textures
				// reset, and the scene list replaced by the new scene.
				rect.registerEntityModifier(new SequenceEntityModifier(
						new AlphaModifier(0.5f, 0f, 1f),
						new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener() {
							
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier,
									IEntity pItem) {
								
							}
							
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier,
									IEntity pItem) {
								stopBGM();
								msp.release();
								ma.getResourceUtil().resetAllTexture();
								KeyListenScene scene = new HomeScene(ma);
								ma.getSceneArray().clear();
								ma.appendScene(scene);
								ma.getEngine().setScene(scene);
							}
						})));
				// Attached to the HUD so it is drawn above the map in screen coordinates.
				myhud.attachChild(rect);
			}
			else if(map_forest.checkRelease()){	//森にて
				// Until tutop reaches 11 the forest is refused: dialog 3 opens in ERR and the
				// method returns early, clearing lastbt itself.
				if(pd.tutop < 11){	//チュートリアルが1回も終わっていないとき
					phase = PHASE.ERR;
					eventHandler.set(3, true);
					lastbt = null;
					return false;
				}
				msp.play(0);
				pd.area = 0;
				pd.floor = 0;
				// gd.ad must exist before setForest, which reads floorMax and the floor widths
				// from it.
				if(gd.ad == null) gd.ad = new AreaData(pd.area, ma);
				// The start position is 140 units left of the right edge of floor 0; for a floor
				// width of 2000, nowx becomes 1860.
				pd.ms.nowx = gd.ad.fd[pd.floor].width - (80+60);
				setForest();
				// Saved after the spawn tables are filled and before the fade starts.
				SPUtil.getInstance(ma).save_all(pd, gd);
				phase = PHASE.MOVE;
				Rectangle rect = new Rectangle(0f, 0f, 800f, 480f, 
						ma.getVertexBufferObjectManager());
				rect.setAlpha(0f);
				rect.setColor(0f, 0f, 0f);
				rect.registerEntityModifier(new SequenceEntityModifier(
						new AlphaModifier(0.5f, 0f, 1f),
						new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener() {
							
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier,
									IEntity pItem) {
								
							}
							
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier,
									IEntity pItem) {
								stopBGM();
								msp.release();
								ma.getResourceUtil().resetAllTexture();
								KeyListenScene scene = new AreaScene(ma);
								ma.getSceneArray().clear();
								ma.appendScene(scene);
								ma.getEngine().setScene(scene);
							}
						})));
				myhud.attachChild(rect);
			}
			else if(map_river.checkRelease()){	//川にて
				msp.play(0);
				// The river uses area index 1; the steps match the forest branch, minus the
				// tutorial check.
				pd.area = 1;
				pd.floor = 0;
				if(gd.ad == null) gd.ad = new AreaData(pd.area, ma);
				pd.ms.nowx = gd.ad.fd[pd.floor].width - (80+60);
				setRiver();
				SPUtil.getInstance(ma).save_all(pd, gd);
				phase = PHASE.MOVE;
				Rectangle rect = new Rectangle(0f, 0f, 800f, 480f, 
						ma.getVertexBufferObjectManager());
				rect.setAlpha(0f);
				rect.setColor(0f, 0f, 0f);
				rect.registerEntityModifier(new SequenceEntityModifier(
						new AlphaModifier(0.5f, 0f, 1f),
						new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener() {
							
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier,
									IEntity pItem) {
								
							}
							
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier,
									IEntity pItem) {
								stopBGM();
								msp.release();
								ma.getResourceUtil().resetAllTexture();
								KeyListenScene scene = new AreaScene(ma);
								ma.getSceneArray().clear();
								ma.appendScene(scene);
								ma.getEngine().setScene(scene);
							}
						})));
				myhud.attachChild(rect);
			}
			else if(map_cave.checkRelease()){	//洞窟にて
				msp.play(0);
				// The cave uses area index 2, with the same steps as the river.
				pd.area = 2;
				pd.floor = 0;
				if(gd.ad == null) gd.ad = new AreaData(pd.area, ma);
				pd.ms.nowx = gd.ad.fd[pd.floor].width - (80+60);
				setCave();
				SPUtil.getInstance(ma).save_all(pd, gd);
				phase = PHASE.MOVE;
				Rectangle rect = new Rectangle(0f, 0f, 800f, 480f, 
						ma.getVertexBufferObjectManager());
				rect.setAlpha(0f);
				rect.setColor(0f, 0f, 0f);
				rect.registerEntityModifier(new SequenceEntityModifier(
						new AlphaModifier(0.5f, 0f, 1f),
						new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener() {
							
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier,
									IEntity pItem) {
								
							}
							
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier,
									IEntity pItem) {
								stopBGM();
								msp.release();
								ma.getResourceUtil().resetAllTexture();
								KeyListenScene scene = new AreaScene(ma);
								ma.getSceneArray().clear();
								ma.appendScene(scene);
								ma.getEngine().setScene(scene);
							}
						})));
				myhud.attachChild(rect);
			}
			else if(map_iseki.checkRelease()){	//遺跡にて
				msp.play(0);
				// The ruins use area index 3, with the same steps as the river.
				pd.area = 3;
				pd.floor = 0;
				if(gd.ad == null) gd.ad = new AreaData(pd.area, ma);
				pd.ms.nowx = gd.ad.fd[pd.floor].width - (80+60);
				setIseki();
				SPUtil.getInstance(ma).save_all(pd, gd);
				phase = PHASE.MOVE;
				Rectangle rect = new Rectangle(0f, 0f, 800f, 480f, 
						ma.getVertexBufferObjectManager());
				rect.setAlpha(0f);
				rect.setColor(0f, 0f, 0f);
				rect.registerEntityModifier(new SequenceEntityModifier(
						new AlphaModifier(0.5f, 0f, 1f),
						new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener() {
							
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier,
									IEntity pItem) {
								
							}
							
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier,
									IEntity pItem) {
								stopBGM();
								msp.release();
								ma.getResourceUtil().resetAllTexture();
								KeyListenScene scene = new AreaScene(ma);
								ma.getSceneArray().clear();
								ma.appendScene(scene);
								ma.getEngine().setScene(scene);
							}
						})));
				myhud.attachChild(rect);
			}
			
			lastbt = null;	//最終ボタンをリセット
		}
		return false;
	}
	
	//森へ遷移、フロア・キャラ配置等
	public void setForest(){
		//もしも何かキャラやアイテムが出現していても全消し
		for(int i = 0; i < pd.fic.length; i++) pd.fic[i].reset();
		// Every slot of both spawn arrays is reset first, so slots past this run's count keep
		// nothing from the last visit.
		for(int i = 0; i < pd.fmc.length; i++) pd.fmc[i].reset();
		// mp is a running index across all floors, so pd.fmc needs room for the total drawn, which
		// is at most 4 per floor here.
		int mp = 0;	//モンスター出現位置
		for(int i = 0; i < gd.ad.floorMax; i++){
			//各階のモンスター数決定&出現モンスター配列
			int mn = random.nextInt(4)+1;
			// Each floor gets 1 to 4 monsters; floors 0 and 1 draw types 0 to 3, and deeper floors
			// draw types 0 to 7.
			int [] en = new int[mn];
			for(int j = 0; j < mn; j++){
				//出現テーブル
				if(i < 2) en[j] = random.nextInt(3+1);
				else en[j] = random.nextInt(7+1);
				//モンスター設定
				int mx = random.nextInt(gd.ad.fd[i].width);
				// Moves spawns away from both edges: mx 30 becomes 130 to 229, and on a 1000-wide
				// floor mx 950 becomes 650 to 749. An mx of exactly 100 or width-100 is left
				// unchanged.
				if(mx < 100) mx += random.nextInt(100) + 100;
				if(mx > gd.ad.fd[i].
						width-100) mx += random.nextInt(100) - 300;
				// Receives the x position, the drawn type and the floor index.
				pd.fmc[mp].set(mx, en[j], i);
				mp++;
			}
		}
		int ip = 0;	//アイテム出現位置
		for(int i = 0; i < gd.ad.floorMax; i++){
			//各階のアイテム数決定&出現アイテム配列
			int mn = random.nextInt(5+1);
			// The item count per floor is 0 to 5, so a floor can end up with no items.
			int [] en = new int[mn];
			for(int j = 0; j < mn; j++){
				//出現テーブル
				en[j] = random.nextInt(14+1);
				// Types 5 and 12 are made rarer: 5 survives only 20% of the time and 12 only 40%,
				// and the rest become type 0.
				if(en[j] == 5 && random.nextInt(10) < 8) en[j] = 0;
				if(en[j] == 12 && random.nextInt(10) < 6) en[j] = 0;
				//アイテム設定
				int mx = random.nextInt(gd.ad.fd[i].width);
				if(mx < 100) mx += random.nextInt(100) + 100;
				if(mx > gd.ad.fd[i].
						width-100) mx += random.nextInt(100) - 300;
				// ip runs across floors in the same way as mp, with up to 5 items per floor here.
				pd.fic[ip].set(mx, en[j], i);
				ip++;
			}
		}
	}
	//川へ遷移、フロア・キャラ配置等
	public void setRiver(){
		//もしも何かキャラやアイテムが出現していても全消し
		for(int i = 0; i < pd.fic.length; i++) pd.fic[i].reset();
		for(int i = 0; i < pd.fmc.length; i++) pd.fmc[i].reset();
		int mp = 0;	//モンスター出現位置
		// Each river floor gets 1 to 5 monsters.
		for(int i = 0; i < gd.ad.floorMax; i++){
			//各階のモンスター数決定&出現モンスター配列
			int mn = random.nextInt(5)+1;
			int [] en = new int[mn];
			for(int j = 0; j < mn; j++){
				if(i < 2){		//1F～2F
					// Floors 0 and 1 pick evenly from four types, and floors 2 and 3 from five.
					int k = random.nextInt(4);
					if(k == 0) en[j] = 6;
					else if(k == 1) en[j] = 8;
					else if(k == 2) en[j] = 9;
					else if(k == 3) en[j] = 10;
				}
				else if(i < 4){		//3F～4F
					int k = random.nextInt(5);
					if(k == 0) en[j] = 8;
					else if(k == 1) en[j] = 9;
					else if(k == 2) en[j] = 10;
					else if(k == 3) en[j] = 13;
					else if(k == 4) en[j] = 14;
				}
				else{				//5F～
					// From floor index 4 on the draw is weighted: 13 at 40%, 14 at 30%, 12 at 20%
					// and 11 at 10%. For example, k = 75 gives 12.
					int k = random.nextInt(100);
					if(k < 40) en[j] = 13;
					else if(k < 70) en[j] = 14;
					else if(k < 90) en[j] = 12;
					else en[j] = 11;
				}
				//モンスター設定
				int mx = random.nextInt(gd.ad.fd[i].width);
				// Same edge adjustment as in setForest.
				if(mx < 100) mx += random.nextInt(100) + 100;
				if(mx > gd.ad.fd[i].
						width-100) mx += random.nextInt(100) - 300;
				pd.fmc[mp].set(mx, en[j], i);
				mp++;
			}
		}
		int ip = 0;	//アイテム出現位置
		for(int i = 0; i < gd.ad.floorMax; i++){
			//各階のアイテム数決定&出現アイテム配列
			int mn = random.nextInt(7)+1;
			// 1 to 7 items per floor. The weights by k are: 36 at 18%, the 33/34/35 group at 18%,
			// 37 and 39 at 16% each, 38 at 14%, 40 at 12% and 41 at 6%.
			int [] en = new int[mn];
			for(int j = 0; j < mn; j++){
				//アイテム種別を決めてから抽選
				int k = random.nextInt(100);
				if(k < 18) en[j] = 36;
				else if(k < 36) {
					// Within the group, l splits 50/30/20 among 33, 34 and 35, so 35 has an
					// overall chance of 3.6%.
					int l = random.nextInt(10);
					//レアリティ計算
					if(l < 5) en[j] = 33;
					else if(l < 8) en[j] = 34;
					else en[j] = 35;
				}
				else if(k < 52) en[j] = 37;
				else if(k < 68) en[j] = 39;
				else if(k < 82) en[j] = 38;	
				else if(k < 94) en[j] = 40;
				else en[j] = 41;
				//アイテム設定
				int mx = random.nextInt(gd.ad.fd[i].width);
				if(mx < 100) mx += random.nextInt(100) + 100;
				if(mx > gd.ad.fd[i].
						width-100) mx += random.nextInt(100) - 300;
				pd.fic[ip].set(mx, en[j], i);
				ip++;
			}
		}
	}
	//洞窟へ遷移、フロア・キャラ配置等
	public void setCave(){
		//もしも何かキャラやアイテムが出現していても全消し
		for(int i = 0; i < pd.fic.length; i++) pd.fic[i].reset();
		for(int i = 0; i < pd.fmc.length; i++) pd.fmc[i].reset();
		int mp = 0;	//モンスター出現位置
		LOGd("mons");
		for(int i = 0; i < gd.ad.floorMax; i++){
			//各階のモンスター数決定&出現モンスター配列
			int mn = random.nextInt(6)+1;
			// 1 to 6 monsters per floor. Floors 0 and 1 pick evenly among 15 to 17, floors 2 to 4
			// among 16 to 19, and from index 5 on among 17, 18, 20 and 21.
			int [] en = new int[mn];
			for(int j = 0; j < mn; j++){
				if(i < 2){		//1F～2F
					int k = random.nextInt(3);
					if(k == 0) en[j] = 15;
					else if(k == 1) en[j] = 16;
					else if(k == 2) en[j] = 17;
				}
				else if(i < 5){		//3F～5F
					int k = random.nextInt(4);
					if(k == 0) en[j] = 16;
					else if(k == 1) en[j] = 17;
					else if(k == 2) en[j] = 18;
					else if(k == 3) en[j] = 19;
				}
				else{				//6F～
					int k = random.nextInt(4);
					if(k == 0) en[j] = 17;
					else if(k == 1) en[j] = 18;
					else if(k == 2) en[j] = 20;
					else if(k == 3) en[j] = 21;
				}
				//モンスター設定
				int mx = random.nextInt(gd.ad.fd[i].width);
				if(mx < 100) mx += random.nextInt(100) + 100;
				if(mx > gd.ad.fd[i].
						width-100) mx += random.nextInt(100) - 300;
				pd.fmc[mp].set(mx, en[j], i);
				mp++;
			}
		}
		LOGd("item");
		int ip = 0;	//アイテム出現位置
		for(int i = 0; i < gd.ad.floorMax; i++){
			//各階のアイテム数決定&出現アイテム配列
			int mn = random.nextInt(7)+1;
			// 1 to 7 items per floor. 66 takes 15%, 67 and 70 take 14% each, 65 13%, 69 12%, the
			// 59/60/61 group 10%, the 63/64 group 9%, 68 7% and 62 6%. Within its 9%, 63 gets two
			// thirds and 64 one third.
			int [] en = new int[mn];
			for(int j = 0; j < mn; j++){
				//アイテム種別を決めてから抽選
				int k = random.nextInt(100);
				if(k < 15) en[j] = 66;
				else if(k < 29) en[j] = 67;
				else if(k < 43) en[j] = 70;
				else if(k < 56) en[j] = 65;
				else if(k < 68) en[j] = 69;
				else if(k < 78) {
					// Splits the 10% group 50/30/20 among 59, 60 and 61.
					int l = random.nextInt(10);
					//レアリティ計算
					if(l < 5) en[j] = 59;
					else if(l < 8) en[j] = 60;
					else en[j] = 61;
				}
				else if(k < 87) {
					//石抽選
					if(random.nextInt(3) < 2) en[j] = 63;
					else en[j] = 64;
				}
				else if(k < 94) en[j] = 68;
				else en[j] = 62;
				//アイテム設定
				int mx = random.nextInt(gd.ad.fd[i].width);
				if(mx < 100) mx += random.nextInt(100) + 100;
				if(mx > gd.ad.fd[i].
						width-100) mx += random.nextInt(100) - 300;
				pd.fic[ip].set(mx, en[j], i);
				ip++;
			}
		}
	}
	//遺跡へ遷移、フロア・キャラ配置等
	public void setIseki(){
		//もしも何かキャラやアイテムが出現していても全消し
		for(int i = 0; i < pd.fic.length; i++) pd.fic[i].reset();
		for(int i = 0; i < pd.fmc.length; i++) pd.fmc[i].reset();
		int mp = 0;	//モンスター出現位置
		for(int i = 0; i < gd.ad.floorMax; i++){
			//各階のモンスター数決定&出現モンスター配列
			int mn = random.nextInt(6)+1;
			// 1 to 6 monsters per floor. Indexes 0 to 2 pick evenly among five types, 3 to 5 among
			// six, and from 6 on among four.
			int [] en = new int[mn];
			for(int j = 0; j < mn; j++){
				if(i < 3){		//1F～3F
					int k = random.nextInt(5);
					if(k == 0) en[j] = 14;
					else if(k == 1) en[j] = 17;
					else if(k == 2) en[j] = 22;
					else if(k == 3) en[j] = 23;
					else if(k == 4) en[j] = 26;
				}
				else if(i < 6){		//4F～6F
					int k = random.nextInt(6);
					if(k == 0) en[j] = 23;
					else if(k == 1) en[j] = 26;
					else if(k == 2) en[j] = 24;
					else if(k == 3) en[j] = 5;
					else if(k == 4) en[j] = 12;
					else if(k == 5) en[j] = 20;
				}
				else{				//7F～
					int k = random.nextInt(4);
					if(k == 0) en[j] = 26;
					else if(k == 1) en[j] = 24;
					else if(k == 2) en[j] = 25;
					else if(k == 3) en[j] = 27;
				}
				//モンスター設定
				int mx = random.nextInt(gd.ad.fd[i].width);
				if(mx < 100) mx += random.nextInt(100) + 100;
				if(mx > gd.ad.fd[i].
						width-100) mx += random.nextInt(100) - 300;
				// After the loop, mp points one past the last regular monster. The fixed entry
				// written there puts type 28 at x 100 on floor index 7, so pd.fmc needs one slot
				// beyond the up to 6 per floor.
				pd.fmc[mp].set(mx, en[j], i);
				mp++;
			}
		}
		//ボス設定
		pd.fmc[mp].set(100, 28, 7);
		int ip = 0;	//アイテム出現位置
		for(int i = 0; i < gd.ad.floorMax; i++){
			//各階のアイテム数決定&出現アイテム配列
			int mn = random.nextInt(7)+1;
			// 1 to 7 items per floor: 88 and 85 at 15% each, the 89/90 pair at 14% (two thirds to
			// 89, one third to 90), 86 at 13%, 87 at 12%, 92 and 84 at 10% each, 93 at 7% and 91
			// at 4%.
			int [] en = new int[mn];
			for(int j = 0; j < mn; j++){
				//アイテム種別を決めてから抽選
				int k = random.nextInt(100);
				if(k < 15) en[j] = 88;
				else if(k < 30) en[j] = 85;
				else if(k < 44) {
					//レアリティ計算
					if(random.nextInt(3) < 2) en[j] = 89;
					else en[j] = 90;
				}
				else if(k < 57) en[j] = 86;
				else if(k < 69) en[j] = 87;
				else if(k < 79) en[j] = 92;
				else if(k < 89) en[j] = 84;
				else if(k < 96) en[j] = 93;
				else en[j] = 91;
				//アイテム設定
				int mx = random.nextInt(gd.ad.fd[i].width);
				if(mx < 100) mx += random.nextInt(100) + 100;
				if(mx > gd.ad.fd[i].
						width-100) mx += random.nextInt(100) - 300;
				pd.fic[ip].set(mx, en[j], i);
				ip++;
			}
		}
	}
	
	@Override
	public void stopMusic() {
		// Pause and resume are skipped while no music is loaded, for example after the back key
		// has cleared bgm.
		if(bgm != null) bgm.pause();
	}
	
	@Override
	public void restartMusic() {
		if(bgm != null) bgm.play();
	}
	
	/*
	 * 内部使用状態enum
	 */
	private enum PHASE{
		/**
		 * Starting phase set by init; the scene leaves it only when waitTimer fires.
		 */
		WAIT,
		MAIN,
		/**
		 * Set while the fade to the next scene runs; no touch branch handles it.
		 */
		MOVE,
		EVENT,
		/**
		 * Entered when the forest is tapped before the tutorial allows it.
		 */
		ERR
	}
}
