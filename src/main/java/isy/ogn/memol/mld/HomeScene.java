/*
 * Builds the home screen and runs its menu: a background, six action buttons, three slot frames,
 * four upgrade buttons with price labels, a status display, a storage screen and an event handler.
 * Touches are ignored until a 0.6-second timer runs. After that, the phase field routes each
 * touch. MAIN arms buttons on touch-down and acts on the one released on touch-up. ITEM hands
 * every touch to hic until it reports closed. EVENT hands touch-downs to eventHandler. WAIT and
 * MOVE ignore input, and MOVE is set while a fade to another scene runs. Upgrades and rest change
 * pd, save it through SPUtil, and refresh the status text and prices.
 */
package isy.ogn.memol.mld;

import android.view.KeyEvent;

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
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.modifier.IModifier;

/**
 * 拠点画面。倉庫・MTP変換・組込み・休憩・強化・図鑑・外出をここから行う。
 */
public class HomeScene extends KeyListenScene implements IOnSceneTouchListener {
	/**
	 * WAIT and MOVE fall through every branch of onSceneTouchEvent, so the scene is inert during
	 * the start-up wait and during a scene-change fade.
	 */
	private enum PHASE {
		WAIT, MAIN, ITEM, EVENT, MOVE
	}

	private PHASE phase;							//フェーズ管理
	private final String folderName = "home";		//リソースフォルダ名

	private Sprite home_back;						//背景
	private BTsprite bt_out;						//外出
	private BTsprite bt_zukan;						//図鑑
	private BTsprite bt_souko;						//倉庫
	private BTsprite bt_mtp;						//MTP変換
	private BTsprite bt_rest;						//休憩
	private BTsprite bt_wall;						//他のアプリ
	/**
	 * bt_kumi[i] and sp_kumi[i] share their index with pd.ms.kitem[i]. sp_kumi[i] is null whenever
	 * that slot holds -1.
	 */
	private BTsprite[] bt_kumi = new BTsprite[3];	//組込み枠
	private Sprite[] sp_kumi = new Sprite[3];		//組込みアイテム
	/**
	 * The index n here is also the argument to upgrade and getPrice, and text_up[n] is the price
	 * label under bt_up[n].
	 */
	private BTsprite[] bt_up = new BTsprite[4];	//強化 0:VIT 1:ENG 2:POW 3:手持ち
	private Text[] text_up = new Text[4];			//強化価格
	/**
	 * The image is split into four tiles, and each tile becomes one upgrade button.
	 */
	private TiledTextureRegion ttr_up;

	/**
	 * This message window and its text sit on the HUD at alpha 0 until setSingles shows them.
	 */
	private Sprite window_single;
	private Text text_single;

	private UIhomeClass uic;						//ステータス表示
	private HomeItemClass hic;						//倉庫画面
	/**
	 * setItem sets this, and every touch passes it to hic while the storage screen is open. After
	 * hic reports closed, KUMIKOMI is the only value that refreshes the slot images.
	 */
	private SOUKOITEMCALL sic;						//倉庫画面の呼び出し種別
	private EventClass eventHandler;				//イベント記述クラス

	/**
	 * Higher values draw on top, but only after sortChildren has been called on the scene or HUD.
	 */
	private final int ZTAG_BACK = 0;
	private final int ZTAG_BT = 10;
	private final int ZTAG_ICON = 11;
	private final int ZTAG_UI = 30;
	private final int ZTAG_ITEM = 40;
	private final int ZTAG_EVENT = 60;
	private final int ZTAG_SINGLE = 70;

	//初期化コンストラクタ
	public HomeScene(MultiSceneActivity base) {
		super(base);
		init();
	}

	@Override
	public void init() {
		//再起動時に拠点へ戻るように
		pd.area = -1;
		SPUtil.getInstance(ma).save_base(pd);
		gd.forceReturn = false;
		//広告
		ma.ADmob_stop();
		ma.Ad_call();
		//背景黒に
		setBackground(new Background(0f, 0f, 0f));
		//hud
		myhud = new HUD();
		mycam.setHUD(myhud);
		// Clears any chase entity and fixes the view to 0..800 by 0..480.
		mycam.setChaseEntity(null);
		mycam.reset();
		mycam.set(0f, 0f, 800f, 480f);
		mycam.setBounds(0f, 0f, 800f, 480f);
		mycam.setBoundsEnabled(false);
		//フェーズ
		phase = PHASE.WAIT;

		home_back = getsp(folderName, "home_back");
		home_back.setZIndex(ZTAG_BACK);
		attachChild(home_back);

		//ボタン
		bt_out = getbtsp(folderName, "bt_out");
		bt_out.setPosition(40f, 90f);
		bt_zukan = getbtsp(folderName, "bt_zukan");
		bt_zukan.setPosition(40f, 200f);
		bt_wall = getbtsp(folderName, "bt_wall");
		bt_wall.setPosition(40f, 380f);
		bt_souko = getbtsp(folderName, "bt_souko");
		bt_souko.setPosition(240f, 90f);
		bt_mtp = getbtsp(folderName, "bt_mtp");
		bt_mtp.setPosition(240f, 200f);
		bt_rest = getbtsp(folderName, "bt_rest");
		bt_rest.setPosition(240f, 310f);
		BTsprite[] bts = {bt_out, bt_zukan, bt_wall, bt_souko, bt_mtp, bt_rest};
		for(int i = 0; i < bts.length; i++) {
			bts[i].setZIndex(ZTAG_BT);
			attachChild(bts[i]);
		}
		//組込み枠
		for(int i = 0; i < bt_kumi.length; i++) {
			bt_kumi[i] = getbtsp(folderName, "bt_kumi");
			// With a 110-pixel step, the three frames sit at x 450, 560 and 670, all at y 90.
			bt_kumi[i].setPosition(450f + i * 110f, 90f);
			bt_kumi[i].setZIndex(ZTAG_BT);
			attachChild(bt_kumi[i]);
			sp_kumi[i] = null;
		}
		//強化ボタン
		ttr_up = (TiledTextureRegion) getanisp(folderName, "bt_up", 1, 4).getTiledTextureRegion();
		for(int i = 0; i < bt_up.length; i++) {
			bt_up[i] = getbtsp((TextureRegion) ttr_up.getTextureRegion(i));
			// This lays the buttons out in a two-by-two grid: i=0 at (440,230), 1 at (620,230), 2
			// at (440,340) and 3 at (620,340).
			bt_up[i].setPosition(440f + (i % 2) * 180f, 230f + (i / 2) * 110f);
			bt_up[i].setZIndex(ZTAG_BT);
			attachChild(bt_up[i]);
			text_up[i] = getTEXT_C(gd.font_ui, 20);
			text_up[i].setZIndex(ZTAG_BT);
			attachChild(text_up[i]);
		}

		//ステータス
		pd.ms.setStatus(gd, pd);
		uic = new UIhomeClass(this, ZTAG_UI);

		//手持ち・倉庫・組込みにあるアイテムの画像を重複なしで用意
		int[] ids = new int[pd.pocketItem.length + pd.soukoItem.length + pd.ms.kitem.length];
		System.arraycopy(pd.pocketItem, 0, ids, 0, pd.pocketItem.length);
		System.arraycopy(pd.soukoItem, 0, ids, pd.pocketItem.length, pd.soukoItem.length);
		System.arraycopy(pd.ms.kitem, 0, ids, pd.pocketItem.length + pd.soukoItem.length, pd.ms.kitem.length);
		int nin = 0;
		int[] slots = new int[ids.length];
		for(int i = 0; i < slots.length; i++) slots[i] = -1;
		for(int i = 0; i < ids.length; i++) {
			if(ids[i] != -1 && checkTR(slots, ids[i])) {
				slots[nin] = ids[i];
				nin++;
			}
		}
		// mtr holds exactly one region per distinct id. It has to be filled before setKumi, which
		// looks images up through getTR.
		mtr = new MyTextureRegion[nin];
		for(int i = 0; i < mtr.length; i++) {
			mtr[i] = new MyTextureRegion();
			mtr[i].num = slots[i];
			mtr[i].tr = (TextureRegion) getsp("item", "item_" + mtr[i].num).getTextureRegion();
		}
		hic = new HomeItemClass(this, uic, ZTAG_ITEM);

		//イベント記述クラスの初期化
		eventHandler = new EventClass(this, ZTAG_EVENT, 3);

		//メッセージ
		window_single = getCommonsp("window_single");
		// Centred horizontally on the 800-wide screen at x = 400 − width/2. Because it is on the
		// HUD, it does not move with the camera.
		window_single.setPosition(400f - window_single.getWidth() / 2, 350f);
		window_single.setZIndex(ZTAG_SINGLE);
		window_single.setAlpha(0f);
		myhud.attachChild(window_single);
		text_single = getTEXT_C(gd.font_ui_mid, 50);
		text_single.setZIndex(ZTAG_SINGLE + 1);
		text_single.setAlpha(0f);
		myhud.attachChild(text_single);

		setKumi();
		setPriceText();

		// 表示順を変える
		sortChildren();
		myhud.sortChildren();
		// 自分をリスナに登録
		setOnSceneTouchListener(this);
		//ウェイト
		registerUpdateHandler(waitTimer);
	}

	/**
	 * 0.6秒後に操作可能。チュートリアル10段階目、または全アイテム発見時はイベントを表示する。
	 */
	public TimerHandler waitTimer = new TimerHandler(0.6f, new ITimerCallback() {
		@Override
		public void onTimePassed(TimerHandler pTimerHandler) {
			// MAIN is set first and then overridden when an event is due. Tutorial step 10 is
			// checked before the ending, so it wins if both apply. This timer is constructed
			// without auto-reset, so the check runs once.
			phase = PHASE.MAIN;
			if(pd.tutop == 10) {
				phase = PHASE.EVENT;
				eventHandler.set(10, false);
			}
			else if(!pd.ended && pd.isComplete()) {	//エンディング
				phase = PHASE.EVENT;
				eventHandler.set(5, true);
			}
		}
	});

	@Override
	public void prepareSoundAndMusic() {
		// The music is created and started only when bgm is null, so a track that is already
		// loaded keeps playing. The sound pool is rebuilt on every call.
		try {
			if(bgm == null) {
				LOGd("bgmLoad");
				bgm = MusicFactory.createMusicFromAsset(getBaseActivity().getMusicManager(), getBaseActivity(), "wind.ogg");
				playBGM(true);
			}
			// HomeItemClassの使う順: 0決定 1キャンセル 2成功 3不可 4MTP変換
			msp = new MySoundPool(5, pd);
			String [] s = {"press.mp3", "cancel.mp3", "item.mp3", "deny.mp3", "newer.mp3"};
			msp.load(ma, s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		//戻るボタンが押されたときの処理
		if(e.getAction() == KeyEvent.ACTION_DOWN) {
			// Back on key-down stops and drops the music, then ends the game. The method returns
			// false for every key.
			switch(e.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				bgm.stop();
				bgm = null;
				getBaseActivity().GameFinish();
				break;
			}
		}
		return false;
	}

	/*タッチイベント制御
	 */
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pte) {
		float x = pte.getX(); float y = pte.getY();
		pos = new POS(x, y);

		// In ITEM, every action (down, move and up) goes to the storage screen, not just
		// touch-down.
		if(phase == PHASE.ITEM) {	//倉庫画面中は全て倉庫画面へ
			if(hic.myTouchEvent(pte, sic)) {	//閉じた
				phase = PHASE.MAIN;
				if(sic == SOUKOITEMCALL.KUMIKOMI) setKumi();
			}
		}
		else if(pte.getAction() == TouchEvent.ACTION_DOWN) {
			if(phase == PHASE.EVENT) {	//イベント中
				// A return of 0 means the event finished. Because waitTimer starts event 10 only
				// when tutop is 10, any other finished event is treated as the ending: ended is
				// set, status is recalculated, the result is saved and the display is refreshed.
				int k = eventHandler.myTouchEvent(pte);
				if(k == 0) {	//表示終了
					if(pd.tutop == 10) {
						pd.tutop = 11;
						SPUtil.getInstance(ma).save_base(pd);
					}
					else {	//エンディング
						pd.ended = true;
						pd.ms.setStatus(gd, pd);
						SPUtil.getInstance(ma).save_base(pd);
						uic.TextUpdate();
					}
					phase = PHASE.MAIN;
				}
			}
			else if(phase == PHASE.MAIN) {	//通常時
				// Every button is checked on touch-down. The release below decides which one acts.
				bt_out.checkTouch();
				bt_zukan.checkTouch();
				bt_souko.checkTouch();
				bt_mtp.checkTouch();
				bt_rest.checkTouch();
				bt_wall.checkTouch();
				for(int i = 0; i < bt_kumi.length; i++) bt_kumi[i].checkTouch();
				for(int i = 0; i < bt_up.length; i++) bt_up[i].checkTouch();
			}
		}
		else if((pte.getAction() == TouchEvent.ACTION_UP) || (pte.getAction() == TouchEvent.ACTION_CANCEL)) {
			if(phase != PHASE.MAIN);	//通常時以外
			else if(bt_out.checkRelease()) {	//外出
				msp.play(0);
				phase = PHASE.MOVE;
				// A full-screen black rectangle on the HUD fades in over 0.5 s. After a further
				// 0.1 s, the listener switches scene, so the whole change takes about 0.6 s.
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
								// Audio, ads and every loaded texture atlas are released before
								// the next scene is built. The scene list is then cleared so it
								// holds only that scene. Players still before tutorial step 10 go
								// to the tutorial, and all others go to the map.
								ma.Ad_stop();
								stopBGM();
								msp.release();
								ma.getResourceUtil().resetAllTexture();
								KeyListenScene scene = (pd.tutop < 10) ? new TutorialScene(ma) : new MapScene(ma);
								ma.getSceneArray().clear();
								ma.appendScene(scene);
								ma.getEngine().setScene(scene);
							}
						})));
				myhud.attachChild(rect);
			}
			else if(bt_zukan.checkRelease()) {	//図鑑 (BGMはそのまま)
				msp.play(0);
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
								ma.Ad_stop();
								msp.release();
								ma.getResourceUtil().resetAllTexture();
								KeyListenScene scene = new ZukanScene(ma);
								ma.getSceneArray().clear();
								ma.appendScene(scene);
								ma.getEngine().setScene(scene);
							}
						})));
				myhud.attachChild(rect);
			}
			else if(bt_souko.checkRelease()) {	//倉庫
				msp.play(0);
				setItem(SOUKOITEMCALL.NORMAL);
			}
			else if(bt_mtp.checkRelease()) {	//MTP変換
				msp.play(0);
				setItem(SOUKOITEMCALL.MTP);
			}
			else if(bt_rest.checkRelease()) {	//休憩
				// Refills VIT and ENG to their maxima and saves only the status record.
				msp.play(2);
				pd.ms.vit = pd.ms.vitMaxP;
				pd.ms.eng = pd.ms.engMaxP;
				SPUtil.getInstance(ma).save_memolStatus(pd);
				uic.TextUpdate();
			}
			else if(bt_wall.checkRelease()) {	//他のアプリ
				msp.play(0);
				ma.Wall_call();
			}
			else {
				for(int i = 0; i < bt_kumi.length; i++) {
					if(bt_kumi[i].checkRelease()) {	//組込み枠
						msp.play(0);
						// The slot index goes into gd.com_cur before storage opens in KUMIKOMI
						// mode.
						gd.com_cur = i;
						setItem(SOUKOITEMCALL.KUMIKOMI);
					}
				}
				for(int i = 0; i < bt_up.length; i++) {
					if(bt_up[i].checkRelease()) {	//強化
						upgrade(i);
					}
				}
			}
		}
		if((pte.getAction() == TouchEvent.ACTION_UP) || (pte.getAction() == TouchEvent.ACTION_CANCEL)) {
			// lastbt is reset on every release or cancel, whatever the phase.
			lastbt = null;	//最終ボタンをリセット
		}
		return false;
	}

	//倉庫画面を開く
	public void setItem(SOUKOITEMCALL call) {
		// sic has to be set before the phase changes, because the next touch passes it to hic.
		sic = call;
		phase = PHASE.ITEM;
		hic.set();
	}

	//強化 0:VIT 1:ENG 2:POW 3:手持ち
	public void upgrade(int n) {
		// The pocket cap is checked before the price, so a capped pocket never spends MTP. The
		// same case makes setPriceText show MAX.
		if(n == 3 && pd.haveitemMax >= pd.haveItemFinalMax) {
			msp.play(3);
			text_single.setText("これ以上増やせない。");
			setSingles();
		}
		else if(pd.mtp < getPrice(n)) {
			msp.play(3);
			text_single.setText("MTPが足りない。");
			setSingles();
		}
		else {
			msp.play(4);
			// The price is read before the counters change, so the player pays the price that was
			// displayed. setPriceText then reads the prices again after the change.
			pd.mtp -= getPrice(n);
			if(n == 0) {
				pd.ms.vitBaseMax += 10;
				pd.upgrade_vit++;
			}
			else if(n == 1) {
				pd.ms.engBaseMax += 10;
				pd.upgrade_eng++;
			}
			else if(n == 2) {
				pd.ms.powBase += 5;
				pd.upgrade_pow++;
			}
			else {
				pd.haveitemMax += 3;
				pd.upgrade_pocket++;
			}
			// Status is recalculated from the changed base values before both records are saved.
			pd.ms.setStatus(gd, pd);
			SPUtil.getInstance(ma).save_base(pd);
			SPUtil.getInstance(ma).save_memolStatus(pd);
			uic.TextUpdate();
			setPriceText();
		}
	}

	public int getPrice(int n) {
		// Any n other than 0, 1 or 2 gets the pocket price.
		if(n == 0) return pd.getMtp_vit();
		else if(n == 1) return pd.getMtp_eng();
		else if(n == 2) return pd.getMtp_pow();
		return pd.getMtp_pocket();
	}

	//強化価格の表示
	public void setPriceText() {
		for(int i = 0; i < bt_up.length; i++) {
			// Each label is positioned after setText, because its width depends on the text. It is
			// centred under its button, 4 px below the button's bottom edge.
			if(i == 3 && pd.haveitemMax >= pd.haveItemFinalMax) text_up[i].setText("MAX");
			else text_up[i].setText(getPrice(i) + "MTP");
			text_up[i].setPosition(bt_up[i].getX() + bt_up[i].getWidth() / 2 - text_up[i].getWidth() / 2,
					bt_up[i].getY() + bt_up[i].getHeight() + 4f);
		}
	}

	//組込み枠のアイテム画像を更新
	public void setKumi() {
		// Each call detaches and replaces any previous slot image. An empty slot (-1) leaves only
		// the frame. Images use the ICON z index so they draw above the BT frames.
		for(int i = 0; i < bt_kumi.length; i++) {
			if(sp_kumi[i] != null) {
				detachChild(sp_kumi[i]);
				sp_kumi[i] = null;
			}
			if(pd.ms.kitem[i] != -1) {
				sp_kumi[i] = getsp(getTR(pd.ms.kitem[i]));
				adjustCenter(bt_kumi[i], sp_kumi[i]);
				sp_kumi[i].setZIndex(ZTAG_ICON);
				attachChild(sp_kumi[i]);
			}
		}
		sortChildren();
	}

	/**
	 * 0.7秒表示した後、0.6秒でフェードアウト
	 */
	public void setSingles() {
		// Alpha is reset and any running fade is cleared. A repeated message therefore restarts
		// the 0.7 s hold instead of stacking a second fade.
		adjustCenter(window_single, text_single);
		window_single.setAlpha(1f);
		text_single.setAlpha(1f);
		window_single.clearEntityModifiers();
		text_single.clearEntityModifiers();
		window_single.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.7f),
				new AlphaModifier(0.6f, 1f, 0f)));
		text_single.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.7f),
				new AlphaModifier(0.6f, 1f, 0f)));
		myhud.sortChildren();
	}

	/**
	 * valueがtに無ければtrue
	 */
	public boolean checkTR(int[] slots, int itemId) {
		// This is a linear scan that returns false on the first match. In init, the unfilled
		// entries are -1, and those ids are never checked.
		for(int i = 0; i < slots.length; i++) {
			if(slots[i] == itemId) return false;
		}
		return true;
	}

	//アイテム番号から画像を探す
	private TextureRegion getTR(int pnum) {
		// Returns the first matching region, or null when no loaded id matches.
		for(int i = 0; i < mtr.length; i++) {
			if(mtr[i].num == pnum) return mtr[i].tr;
		}
		return null;
	}

	@Override
	public void stopMusic() {
		// Pausing and resuming happen only if music has been created.
		if(bgm != null) bgm.pause();
	}

	@Override
	public void restartMusic() {
		if(bgm != null) bgm.play();
	}
}
