/*
 * Shows a paged grid of eight slots listing either item or monster pictures, switching between the
 * two tables, and opens a detail overlay where the name and info text of the chosen entry can be
 * edited and saved. A slot shows its picture only when its unlock flag in pd.zukan_item or
 * pd.zukan_monster is set; otherwise it stays dimmed. The phase field decides what touches do: a
 * 0.6 second timer moves WAIT to MAIN, a released slot opens DETAIL, and the edit dialogs hold
 * NAMEENRY or INFOENTRY until they close. Touch-down only marks buttons and release acts on them.
 * The back-to-cover button saves, fades out and replaces the scene stack with HomeScene.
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
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.ui.dialog.StringInputDialogBuilder;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.call.Callback;
import org.andengine.util.modifier.IModifier;

public class ZukanScene extends KeyListenScene implements
		IOnSceneTouchListener {
	/**
	 * onSceneTouchEvent only reacts in MAIN and DETAIL, so WAIT, NAMEENRY, INFOENTRY and MOVE
	 * ignore every touch.
	 */
	private enum PHASE {
		WAIT, MAIN, DETAIL, NAMEENRY, INFOENTRY, MOVE
	};

	private PHASE phase;

	/**
	 * Each table keeps its own page, so switching tables with bt_zchange returns to the page last
	 * shown there; isItem picks which table and page are in use.
	 */
	private int page_item;
	private int page_monster;
	private boolean isItem;

	// 一覧
	private BTsprite[] bt_ones = new BTsprite[8];
	/**
	 * Slot i loads its texture through tsc[i] into sp[i]; setSprites releases a slot through
	 * tsc[i] before reusing it.
	 */
	private TemporarySpriteClass[] tsc = new TemporarySpriteClass[8];
	private Sprite[] sp = new Sprite[8];
	private BTsprite cur_l;
	private BTsprite cur_r;
	private Text text_page;

	// DETAILS
	private Sprite sp_detail;
	private Rectangle rect_detail;
	private TemporarySpriteClass tsc_detail;
	private BTsprite bt_name;
	private BTsprite bt_info;
	private BTsprite bt_batsu;
	private Text text_name;
	private Text text_info;
	/**
	 * Index of the entry open in the detail overlay, read by the edit dialogs and their callbacks.
	 */
	private int selnum;

	// 表切り替え
	private BTsprite bt_zback;
	private BTanisp bt_zchange;

	private final String mainName = "main";
	/**
	 * Page counts for paging wraparound; at eight slots per page, 14 pages cover indices 0 to 111
	 * and 4 pages cover 0 to 31.
	 */
	private int imax = 14;
	private int mmax = 4;

	private NumberFormat numberFormat = NumberFormat.getNumberInstance();

	private Random random = new Random();

	public ZukanScene(MultiSceneActivity baseActivity) {
		super(baseActivity);
		init();
	}

	@Override
	public void init() {
		myhud = new HUD();
		mycam.setHUD(myhud);
		mycam.setChaseEntity(null);
		mycam.reset();
		mycam.set(0, 0, 800, 480);
		mycam.setBounds(0, 0, 800, 480);
		mycam.setBoundsEnabled(false);

		phase = PHASE.WAIT;
		page_item = 0;
		page_monster = 0;
		isItem = true;

		for (int i = 0; i < 8; i++) {

			bt_ones[i] = getbtsp("ui", "bt_oneitem");
			// Column is i % 4 and row is i / 4, so slot 5 lands at x 260, y 280.
			bt_ones[i].setPosition((i % 4) * 160 + 100, (i / 4) * 140 + 140);
			attachChild(bt_ones[i]);

			tsc[i] = new TemporarySpriteClass(ma);
			sp[i] = null;

		}
		cur_l = getbtsp("ui", "cursor");
		cur_l.setPosition(10, 240);
		attachChild(cur_l);

		cur_r = getbtsp("ui", "cursor");
		cur_r.setFlippedHorizontal(true);
		// The mirrored right cursor sits flush against x 790, at the same height as the left
		// cursor.
		cur_r.setPosition(790 - cur_r.getWidth(), cur_l.getY());
		attachChild(cur_r);

		text_page = getTEXT_L(gd.font_ui_mid, 30);
		text_page.setPosition(460, 20);
		attachChild(text_page);

		setSprites();

		// The detail overlay parts are built once here but only attached by setMemo and detached
		// by detMemo.
		rect_detail = new Rectangle(0, 0, 800, 480,
				ma.getVertexBufferObjectManager());
		rect_detail.setColor(0, 0, 0);
		rect_detail.setAlpha(0.9f);
		tsc_detail = new TemporarySpriteClass(ma);

		bt_name = getbtsp("check", "bt_name");
		bt_name.setPosition(400 - bt_name.getWidth() / 2, 20);
		bt_info = getbtsp("check", "bt_info");
		bt_info.setPosition(400 - bt_info.getWidth() / 2, 360);

		text_name = getTEXT_C(gd.font_ui, 20);
		text_name.setColor(1, 1, 1);
		text_info = new Text(0, 0, gd.font_ui, "", 120, new TextOptions(
				AutoWrap.LETTERS, 334, HorizontalAlign.LEFT),
				ma.getVertexBufferObjectManager());
		text_info.setColor(1, 1, 1);

		bt_batsu = getbtsp("ui", "batsu");
		bt_batsu.setPosition(700, 20);

		selnum = 0;

		bt_zback = getbtsp("ui", "bt_zback");
		attachChild(bt_zback);
		bt_zchange = getbtanisp("ui", "bt_zchange", 1, 2);
		bt_zchange.setPosition(170, 0);
		attachChild(bt_zchange);

		sortChildren();

		setOnSceneTouchListener(this);
		// Touches do nothing until this timer switches the phase to MAIN after 0.6 seconds.
		registerUpdateHandler(waitTimer);
	}

	public TimerHandler waitTimer = new TimerHandler(0.6f, new ITimerCallback() {
		@Override
		public void onTimePassed(TimerHandler pTimerHandler) {
			phase = PHASE.MAIN;
		}
	});

	@Override
	public void prepareSoundAndMusic() {
		try {
			msp = new MySoundPool(2, pd);
			// Sound 0 is played for presses and sound 1 for closing or leaving, matching the
			// msp.play indices below.
			String[] s = { "press.mp3", "cancel.mp3", };
			msp.load(ma, s);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {

		if (e.getAction() == KeyEvent.ACTION_DOWN) {
			switch (e.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// 終了
				getBaseActivity().GameFinish();

				break;
			default:
				break;
			}
		}

		return false;
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pte) {

		final float x = pte.getX();
		final float y = pte.getY();
		// The touch point is stored in the inherited pos field before any button is checked.
		pos = new POS(x, y);

		if (pte.getAction() == TouchEvent.ACTION_DOWN) {
			if (phase == PHASE.MAIN) {
				cur_l.checkTouch();
				cur_r.checkTouch();
				for (int i = 0; i < 8; i++) {
					bt_ones[i].checkTouch();
				}
				bt_zback.checkTouch();
				bt_zchange.checkTouch();
			} else if (phase == PHASE.DETAIL) {
				bt_name.checkTouch();// nametouch
				bt_info.checkTouch();// infotouch
				bt_batsu.checkTouch();// batsutouch
			}
		} else {
			if (pte.getAction() == TouchEvent.ACTION_UP
					|| pte.getAction() == TouchEvent.ACTION_CANCEL) {

				if (phase == PHASE.MAIN) {
					// Paging wraps around: going left from page 0 shows the last page (imax - 1,
					// i.e. 13 for items), going right from the last page shows page 0.
					if (cur_l.checkRelease()) {
						// ページ送り
						msp.play(0);
						if (isItem) {
							page_item--;
							if (page_item < 0) {
								page_item = imax - 1;
							}
							setSprites();
						} else {
							page_monster--;
							if (page_monster < 0) {
								page_monster = mmax - 1;
							}
							setSprites();
						}
					} else if (cur_r.checkRelease()) {
						// ページ送り
						msp.play(0);
						if (isItem) {
							page_item++;
							if (page_item > imax - 1) {
								page_item = 0;
							}
							setSprites();
						} else {
							page_monster++;
							if (page_monster > mmax - 1) {
								page_monster = 0;
							}
							setSprites();
						}
					}
					for (int i = 0; i < 8; i++) {
						if (bt_ones[i].checkRelease()) {
							msp.play(0);
							phase = PHASE.DETAIL;
							if (isItem) {
								// The entry index is page * 8 + slot, so slot 3 on page 2 opens
								// entry 19.
								setMemo(page_item * 8 + i);
							} else {
								setMemo(page_monster * 8 + i);
							}
						}
					}
					if (bt_zback.checkRelease()) {
						// 表紙へ
						phase = PHASE.MOVE;
						msp.play(1);
						SPUtil.getInstance(ma).save_all(pd, gd);
						gd.backZukan = true;
						Rectangle rect = new Rectangle(0, 0, 800, 480,
								ma.getVertexBufferObjectManager());
						rect.setAlpha(0);
						rect.setColor(0, 0, 0);
						rect.registerEntityModifier(new SequenceEntityModifier(
								new AlphaModifier(0.5f, 0, 1),
								new DelayModifier(0.1f,
										new IEntityModifier.IEntityModifierListener() {

											@Override
											public void onModifierStarted(
													IModifier<IEntity> pModifier,
													IEntity pItem) {
											}

											@Override
											public void onModifierFinished(
													IModifier<IEntity> pModifier,
													IEntity pItem) {

												msp.release();
												ma.getResourceUtil()
														.resetAllTexture();
												KeyListenScene scene = new HomeScene(
														ma);
												ma.getSceneArray()
														.clear();
												ma.appendScene(scene);
												ma.getEngine()
														.setScene(scene);

											}
										})));
						// The fade rectangle goes on the HUD so it covers the screen regardless of
						// the camera.
						myhud.attachChild(rect);
					} else if (bt_zchange.checkRelease()) {
						msp.play(0);
						// 表切替
						if (isItem) {
							// Tile 1 is shown while the monster table is active and tile 0 while
							// the item table is.
							bt_zchange.setCurrentTileIndex(1);
							isItem = false;
							setSprites();
						} else {
							bt_zchange.setCurrentTileIndex(0);
							isItem = true;
							setSprites();
						}
					}
				} else if (phase == PHASE.DETAIL) {

					if (bt_batsu.checkRelease()) {
						// 閉じる
						msp.play(1);
						phase = PHASE.MAIN;
						detMemo();
					} else if (bt_name.checkRelease()) {
						// The phase changes before the dialog opens, so the scene ignores touches
						// until the dialog's callback or cancel listener restores DETAIL.
						phase = PHASE.NAMEENRY;
						this.input_name();
						msp.play(0);
					} else if (bt_info.checkRelease()) {
						phase = PHASE.INFOENTRY;
						this.input_info();
						msp.play(0);
					}

				}
				// The remembered button is cleared after every release or cancel, whichever phase
				// handled it.
				lastbt = null;
			}
		}

		return false;
	}

	/**
	 * Rebuilds the eight slots for the current table and page: every slot is first dimmed and its
	 * old sprite released, then each unlocked entry is loaded, centred on its slot and made fully
	 * opaque. The fill loop stops at the first index past gd.itemMax or gd.monsterMax, so on a
	 * partial last page the remaining slots stay dimmed and empty.
	 */
	public void setSprites() {
		if (isItem) {
			for (int i = 0; i < 8; i++) {
				bt_ones[i].setAlpha(0.3f);
				if (tsc[i].isLoaded())
					tsc[i].release(this, sp[i]);
			}
			for (int i = 0; i < 8; i++) {
				if (page_item * 8 + i < gd.itemMax) {
					if (pd.zukan_item[page_item * 8 + i]) {
						sp[i] = tsc[i].getSprite(128, "item/item_"
								+ (page_item * 8 + i) + ".png");
						adjustCenter(bt_ones[i], sp[i]);
						attachChild(sp[i]);
						bt_ones[i].setAlpha(1);
					}
				} else {
					break;
				}
			}
			text_page.setText("アイテム図鑑\nページ " + (page_item + 1) + "/" + imax);

		} else {
			for (int i = 0; i < 8; i++) {
				bt_ones[i].setAlpha(0.3f);
				if (tsc[i].isLoaded())
					tsc[i].release(this, sp[i]);
			}
			for (int i = 0; i < 8; i++) {
				if (page_monster * 8 + i < gd.monsterMax) {
					if (pd.zukan_monster[page_monster * 8 + i]) {
						sp[i] = tsc[i].getSprite(256, "monster/monster_stand_"
								+ (page_monster * 8 + i) + ".png");
						adjustCenter(bt_ones[i], sp[i]);
						attachChild(sp[i]);
						bt_ones[i].setAlpha(1);
						// 枠に収まるよう縮小
						if (sp[i].getHeight() > 120) {
							sp[i].setScale(120 / sp[i].getHeight());
						}
					}
				} else {
					break;
				}
			}
			text_page.setText("生物図鑑\nページ " + (page_monster + 1) + "/" + mmax);
		}
	}

	public void setMemo(int n) {
		// Attach order sets drawing order: the dark rectangle first covers the grid, and the
		// picture, buttons and texts are drawn above it.
		attachChild(rect_detail);
		if (isItem) {
			sp_detail = tsc_detail.getSprite(128, "item/item_" + n + ".png");
		} else {
			sp_detail = tsc_detail.getSprite(256, "monster/monster_stand_" + n
					+ ".png");
		}
		sp_detail.setPosition(400 - sp_detail.getWidth() / 2, 240
				- sp_detail.getHeight() / 2);
		attachChild(sp_detail);

		attachChild(bt_name);
		attachChild(text_name);
		attachChild(bt_info);
		attachChild(text_info);
		attachChild(bt_batsu);
		setTexts(n);
		selnum = n;
	}

	/**
	 * Undoes setMemo, releasing the detail picture's texture so the next setMemo can load another
	 * entry.
	 */
	public void detMemo() {
		detachChild(rect_detail);
		tsc_detail.release(this, sp_detail);
		detachChild(bt_name);
		detachChild(text_name);
		detachChild(bt_info);
		detachChild(text_info);
		bt_batsu.scReset();
		detachChild(bt_batsu);
	}

	public void setTexts(int n) {
		if (isItem) {
			text_name.setText(pd.imd[n].name);
			text_info.setText(pd.imd[n].info);
		} else {
			text_name.setText(pd.mmd[n].name);
			text_info.setText(pd.mmd[n].info);
		}
		adjustCenter(bt_name, text_name);
		// The info text sits 5 pixels inside the info button and wraps by letters at 334 pixels,
		// as set in init.
		text_info.setPosition(bt_info.getX() + 5, bt_info.getY() + 5);
	}

	public void input_name() {
		// The Android dialog is built and shown on the UI thread; its callback later writes the
		// new name into pd, redraws the texts and saves the memo data.
		ma.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String original;
				if (isItem) {
					original = pd.imd[selnum].name;
				} else {
					original = pd.mmd[selnum].name;
				}

				StringInputDialogBuilder builder = new StringInputDialogBuilder(
						ma,
						R.string.user_regist_title_name,
						R.string.user_regist_detail_name,
						R.string.user_regist_error_name,
						R.drawable.ic_launcher,
						original,
						new Callback<String>() {
							@Override
							public void onCallback(
									String pCallbackValue) {
								String word = null;
								// An empty entry becomes the placeholder name; newlines are then
								// removed and anything longer than 10 characters is cut, so a 12
								// character name keeps its first 10.
								if(pCallbackValue.length()!=0){
									word=pCallbackValue;
								}else{
									word="？？？";
								}
								// 改行を削除
								word = word.replaceAll("\n", "");
								if (word.length() >= 10) {
									word = word.substring(0, 10);
								}
								phase = PHASE.DETAIL;
								if (isItem) {
									pd.imd[selnum].name = word;
								} else {
									pd.mmd[selnum].name = word;
								}
								setTexts(selnum);
								// Only the memo data is saved here, unlike the full save done when
								// leaving the scene.
								SPUtil.getInstance(ma).save_memo(
										pd);
							}
						}, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								phase = PHASE.DETAIL;
							}

						});

				final Dialog dialog = builder.create();
				dialog.show();
			}
		});

	}

	public void input_info() {
		ma.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String original;
				if (isItem) {
					original = pd.imd[selnum].info;
				} else {
					original = pd.mmd[selnum].info;
				}

				StringInputDialogBuilder builder = new StringInputDialogBuilder(
						ma, R.string.user_regist_title_info,
						R.string.user_regist_detail_info,
						R.string.user_regist_error_info,
						R.drawable.ic_launcher, original,
						new Callback<String>() {
							@Override
							public void onCallback(
									String pCallbackValue) {
								String word = null;
								if(pCallbackValue.length()!=0){
									word=pCallbackValue;
								}else{
									word="不明";
								}
								// 改行を削除
								word = word.replaceAll("\n", "");
								// The info text follows the same rules as the name but is cut to
								// 45 characters, with its own placeholder for empty input.
								if (word.length() >= 45) {
									word = word.substring(0, 45);
								}
								phase = PHASE.DETAIL;
								if (isItem) {
									pd.imd[selnum].info = word;
								} else {
									pd.mmd[selnum].info = word;
								}
								setTexts(selnum);
								SPUtil.getInstance(ma).save_memo(
										pd);
							}
						}, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								phase = PHASE.DETAIL;
							}

						});

				final Dialog dialog = builder.create();
				dialog.show();
			}
		});

	}

	@Override
	public void stopMusic() {
		// bgm is only used when set; nothing in this scene assigns it.
		if (bgm != null)
			bgm.pause();
	}

	@Override
	public void restartMusic() {
		if (bgm != null)
			bgm.play();
	}

}
