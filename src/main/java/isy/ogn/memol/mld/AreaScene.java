/*
 * Runs one floor of a side-scrolling field area: it builds the floor from pd and gd.ad data, lets
 * the player walk the memol sprite left and right by holding the screen edges, and lets it inspect
 * items and monsters it overlaps. A PHASE value gates everything: init starts in WAIT, waitTimer
 * moves to MAIN, the touch handler switches between MAIN, MENU, PICK, VS and CHECKING, and MOVE
 * freezes play while a transition runs. onManagedUpdate does the per-frame walking, stamina cost,
 * ground recycling, overlap marking and exit checks, while onSceneTouchEvent turns touches into
 * walk flags and button choices. Every scene change from here saves through SPUtil, covers the HUD
 * with black rectangles, then releases sounds and textures and replaces the scene list with a new
 * AreaScene, MapScene, HomeScene or BattleScene.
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
import org.andengine.entity.modifier.LoopEntityModifier;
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

public class AreaScene extends KeyListenScene implements IOnSceneTouchListener {
	private final String folderName = "area";
	private NumberFormat nfNum = NumberFormat.getNumberInstance();
	private Random random = new Random();

	/**
	 * The three ground sprites are recycled tiles spaced 400 apart, so together they span 1200 and
	 * are shifted by 1200 whenever one leaves the view.
	 */
	private Sprite[] grounds = new Sprite[3], uis = new Sprite[2];
	private BTsprite[] bt_picks = new BTsprite[3];
	private BTsprite[] bt_vs = new BTsprite[2];
	private Rectangle[] rect_vs = new Rectangle[2];
	private Sprite[] back_sp = new Sprite[2];
	private Sprite sp_window_min;
	private Sprite tmpsp, window_single;
	private TemporarySpriteClass temporarySprite;

	private BTsprite bt_siraberu;
	private BTsprite[] item;
	/**
	 * Each entry pairs an item id (a) with its index into pd.fic (b), parallel to item;
	 * link_monster does the same for monster and pd.fmc.
	 */
	private Val2[] link_item;
	private FieldWalkMonsterClass[] monster;
	private Val2[] link_monster;
	/**
	 * Index into item or monster of the entity currently overlapping the memol sprite, or -1 when
	 * there is none; only one of them is acted on at a time, items first.
	 */
	private int colItemLink, colMonsteLink;

	ParallaxBackground pb;
	private MemolStatus memolStatus;
	private int width;
	private AnimatedSprite sp_memol;
	private Rectangle rect_ground;
	private TiledTextureRegion ttr_back;

	/**
	 * Gates both the per-frame update and touch handling; MOVE is set before any scene change so
	 * later frames cannot start the same exit again.
	 */
	private PHASE phase;

	private enum PHASE {
		WAIT, MAIN, MOVE, PICK, VS, CHECKING, MENU
	}

	/**
	 * Z-index values for sortChildren; higher values draw on top, so the black curtains
	 * (ZTAG_BLACK) cover everything else.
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
	private final int ZTAG_SINGLE = 70;

	private final int ZTAG_BLACK = 100;
	private TiledTextureRegion ttr_picks, ttr_vs;

	private Text text_colname, text_single;
	private UIclass uiController;
	private CheckItemClass checkItem;

	public AreaScene(final MultiSceneActivity activity) {
		super(activity);
		init();
	}

	@Override
	public void init() {
		// After a battle the flag is cleared here so the interstitial call runs only once per
		// return from battle.
		if (gd.battleend) {
			gd.battleend = false;
			ma.intAd_call();
		}

		ma.ADmob_call();

		if (gd.ad == null)
			gd.ad = new AreaData(pd.area, ma);

		// pd.area picks the two-tile background sheet; tile 1 becomes the slow far layer (-0.1)
		// and tile 0 the faster near layer (-0.4).
		if (pd.area == 0) {
			ttr_back = (TiledTextureRegion) getanisp(folderName,
					"back_forest", 1, 2).getTiledTextureRegion();
		} else if (pd.area == 1) {
			ttr_back = (TiledTextureRegion) getanisp(folderName,
					"back_river", 1, 2).getTiledTextureRegion();
		} else if (pd.area == 2) {
			ttr_back = (TiledTextureRegion) getanisp(folderName,
					"back_cave", 1, 2).getTiledTextureRegion();
		} else if (pd.area == 3) {
			ttr_back = (TiledTextureRegion) getanisp(folderName,
					"back_iseki", 1, 2).getTiledTextureRegion();
		}

		this.attachChild(new ParallaxLayer(mycam, true, 4000));
		pb = new ParallaxBackground(0, 0, 0);
		pb.attachParallaxEntity(new ParallaxBackground.ParallaxEntity(-0.1f,
				getsp((TextureRegion) ttr_back.getTextureRegion(1))));
		pb.attachParallaxEntity(new ParallaxBackground.ParallaxEntity(-0.4f,
				getsp((TextureRegion) ttr_back.getTextureRegion(0))));
		this.setBackground(pb);

		// The floor width bounds the camera horizontally and decides where the exits are: walking
		// past x <= -spriteWidth or x > width leaves the floor.
		width = gd.ad.fd[pd.floor].width;

		LOGd("width:" + width);

		colItemLink = -1;
		colMonsteLink = -1;
		mycam = ma.camera;
		mycam.setBounds(0, 0, width, 480);
		mycam.setBoundsEnabled(true);
		mycam.setHUD(null);
		myhud = new HUD();
		mycam.setHUD(myhud);
		pd.ms.setStatus(gd, pd);
		memolStatus = pd.ms;

		phase = PHASE.WAIT;
		sp_memol = getanisp(folderName, "memol", 2, 1);
		sp_memol.setPosition(memolStatus.nowx, 300);
		sp_memol.setZIndex(ZTAG_MEMOL);
		attachChild(sp_memol);
		// The sprite faces right (flipped) when it starts in the left 400-pixel half of the floor.
		if (sp_memol.getX() < 400 - sp_memol.getWidth() / 2)
			sp_memol.setFlippedHorizontal(true);
		mycam.setChaseEntity(sp_memol);
		mycam.updateChaseEntity();
		rect_ground = new Rectangle(0, 380, 800, 100,
				ma.getVertexBufferObjectManager());
		rect_ground.setColor(0, 0, 0);
		rect_ground.setZIndex(ZTAG_GROUNDRECT);
		attachChild(rect_ground);

		for (int i = 0; i < grounds.length; i++) {
			grounds[i] = getsp(folderName, "ground");
			grounds[i].setPosition(i * 400 + 0, 370);
			grounds[i].setZIndex(ZTAG_GROUND);
			attachChild(grounds[i]);
			// Before the camera moves, tiles are laid out from the floor edge the camera will be
			// pinned to: near the left edge at 0, 400, 800; near the right edge at width-1200
			// onward. Example: width 2000 gives 800, 1200, 1600.
			if (sp_memol.getX() < 400
					- sp_memol.getWidth() / 2) {
				grounds[i].setX(i * 400);
			} else if (sp_memol.getX() > width - 400
					- sp_memol.getWidth() / 2) {
				grounds[i].setX(width - 1200 + i * 400);
			}
			// Any tile still outside the 800-wide view centred on the camera is moved by one full
			// 1200 span to the other side.
			if (grounds[i].getX() + grounds[i].getWidth() < mycam.getCenterX()
					- 400) {
				grounds[i].setX(grounds[i].getX() + 1200);
			} else if (grounds[i].getX() > mycam.getCenterX() + 400) {
				grounds[i].setX(grounds[i].getX() - 1200);
			}
		}
		// First pass only counts the flagged items on this floor so the arrays can be sized
		// exactly; the second pass fills them in the same order.
		int in = 0;
		for (int i = 0; i < pd.fimax; i++) {

			if (pd.fic[i].flag
					&& pd.fic[i].onFloor == pd.floor) {
				in++;
			}

		}
		if (in != 0) {
			item = new BTsprite[in];
			link_item = new Val2[in];
			int cc = 0;
			for (int i = 0; i < pd.fimax; i++) {
				if (pd.fic[i].flag
						&& pd.fic[i].onFloor == pd.floor) {
					item[cc] = getbtsp(folderName, "item");
					item[cc].setPosition(pd.fic[i].x, 200);
					item[cc].setZIndex(ZTAG_ITEM);
					attachChild(item[cc]);
					// Items bob in a loop between y 200 and 180; the update loop removes this
					// while an item is overlapped.
					item[cc].registerEntityModifier(new LoopEntityModifier(
							new MoveYModifier(1, 200, 180)));
					link_item[cc] = new Val2(pd.fic[i].num, i);
					cc++;
				}

			}
		}
		int mn = 0;
		for (int i = 0; i < pd.fmmax; i++) {
			if (pd.fmc[i].flag
					&& pd.fmc[i].onFloor == pd.floor) {
				mn++;
			}

		}
		if (mn != 0) {
			monster = new FieldWalkMonsterClass[mn];
			link_monster = new Val2[mn];
			int cc = 0;
			for (int i = 0; i < pd.fmmax; i++) {
				if (pd.fmc[i].flag
						&& pd.fmc[i].onFloor == pd.floor) {
					link_monster[cc] = new Val2(pd.fmc[i].num, i);
					monster[cc] = new FieldWalkMonsterClass(this,
							link_monster[cc]);
					monster[cc].sp.setZIndex(ZTAG_MONSTER);
					attachChild(monster[cc].sp);
					monster[cc].sp.animate(700, true);
					if (monster[cc].num == 28) {
						monster[cc].setFinal();
					}
					cc++;
				}

			}
		}

		// The left-edge arrow (uis[0]) marks the exit that goes to the next floor, or completes
		// the area on the last floor; the right-edge arrow (uis[1]) marks going back a floor, or
		// to the map from floor 0.
		if (pd.floor + 1 == gd.ad.floorMax) {
			uis[0] = getsp(folderName, "al_clear");
		} else {
			uis[0] = getsp(folderName, "al_next");
		}
		uis[0].setPosition(20, 160);
		attachChild(uis[0]);
		uis[0].registerEntityModifier(new LoopEntityModifier(
				new MoveXModifier(1, 20, 0)));
		if (pd.floor != 0) {
			uis[1] = getsp(folderName, "al_back");
		} else {
			uis[1] = getsp(folderName, "al_map");
		}
		uis[1].setPosition(width - uis[1].getWidth() - 20, 160);
		attachChild(uis[1]);
		uis[1].registerEntityModifier(new LoopEntityModifier(
				new MoveXModifier(1, width - uis[1].getWidth() - 20, width
						- uis[1].getWidth())));
		for (int i = 0; i < uis.length; i++) {
			uis[i].setZIndex(ZTAG_UI);
		}

		bt_siraberu = getbtsp(folderName, "bt_siraberu");
		bt_siraberu.setPosition(400 - bt_siraberu.getWidth() / 2,
				120);
		bt_siraberu.setZIndex(ZTAG_BT);
		myhud.attachChild(bt_siraberu);
		bt_siraberu.setVisible(false);

		ttr_picks = (TiledTextureRegion) getanisp(folderName, "bt_picks",
				1, 3).getTiledTextureRegion();
		for (int i = 0; i < bt_picks.length; i++) {
			bt_picks[i] = getbtsp((TextureRegion) ttr_picks.getTextureRegion(i));
			bt_picks[i].setPosition(560, 100 + i * 80);
		}
		ttr_vs = (TiledTextureRegion) getanisp(folderName,
				"bt_vs", 1, 2).getTiledTextureRegion();
		for (int i = 0; i < bt_vs.length; i++) {
			bt_vs[i] = getbtsp((TextureRegion) ttr_vs.getTextureRegion(i));
			bt_vs[i].setPosition(560, 100 + i * 100);
		}
		sp_window_min = getsp(folderName, "window_min");
		sp_window_min.setPosition(80, 100);
		text_colname = getTEXT_L(gd.font_ui, 20);

		temporarySprite = new TemporarySpriteClass(ma);
		window_single = getCommonsp("window_single");
		window_single.setPosition(400 - window_single.getWidth() / 2, 350);
		window_single.setZIndex(ZTAG_SINGLE);
		window_single.setAlpha(0);
		myhud.attachChild(window_single);

		text_single = getTEXT_C(gd.font_ui_mid, 50);

		text_single.setZIndex(ZTAG_SINGLE + 1);
		text_single.setAlpha(0);
		myhud.attachChild(text_single);

		checkItem = new CheckItemClass(this, ZTAG_CHECKS, ITEMMENUCALL.PICK,
				null);

		mycam.updateChaseEntity();
		this.sortChildren();
		setOnSceneTouchListener(this);
		registerUpdateHandler(waitTimer);

		// Two black half-screen curtains, 240 tall, start off-screen left (top half) and right
		// (bottom half); the VS choice slides them in before the battle starts.
		for (int i = 0; i < 2; i++) {
			rect_vs[i] = new Rectangle(0, 0, 800, 240,
					ma.getVertexBufferObjectManager());
			rect_vs[i].setColor(0, 0, 0);
			rect_vs[i].setZIndex(ZTAG_BLACK);
		}
		rect_vs[0].setPosition(-800, 0);
		rect_vs[1].setPosition(800, 240);
		int nin = 0;
		// Collects up to 30 distinct item ids, first from the pocket and then from items lying on
		// this floor, using checkTR to skip ids already present; an id that finds no free slot is
		// dropped.
		int[] slots = new int[30];
		for (int i = 0; i < slots.length; i++) {
			slots[i] = -1;
		}
		for (int i = 0; i < pd.haveitemMax; i++) {
			if (pd.pocketItem[i] != -1) {
				if (checkTR(slots, pd.pocketItem[i])) {
					for (int j = 0; j < slots.length; j++) {
						if (slots[j] == -1) {
							slots[j] = pd.pocketItem[i];
							nin++;
							break;

						}
					}

				}

			}
		}
		if (link_item != null) {
			for (int i = 0; i < link_item.length; i++) {
				if (checkTR(slots, link_item[i].a)) {
					for (int j = 0; j < slots.length; j++) {
						if (slots[j] == -1) {
							slots[j] = link_item[i].a;
							nin++;
							break;
						}
					}
				}
			}
		}

		// One texture region per collected id fills mtr, in slot order, so the first nin slots are
		// all set.
		if (nin > 0) {
			mtr = new MyTextureRegion[nin];
			for (int i = 0; i < mtr.length; i++) {
				mtr[i] = new MyTextureRegion();
				mtr[i].num = slots[i];
				mtr[i].tr = (TextureRegion) getsp("item", "item_" + mtr[i].num)
						.getTextureRegion();
				LOGd("tr:"+mtr[i].num);
			}

		}
		uiController = new UIclass(this, ZTAG_UI);
		// Sets the starting parallax offset, clamped to the range where the camera can follow.
		// Example: width 2000 and sprite width 100 give the range 350 to 1550, so x 100 uses 350.
		if (sp_memol.getX() <= 400 - sp_memol.getWidth() / 2) {
			pb.setParallaxValue(400 - sp_memol.getWidth() / 2);
		} else if (sp_memol.getX() >= gd.ad.fd[pd.floor].width
				- 400 - sp_memol.getWidth() / 2) {
			pb.setParallaxValue(gd.ad.fd[pd.floor].width
					- 400 - sp_memol.getWidth() / 2);
		} else {
			pb.setParallaxValue(sp_memol.getX());
		}
	}

	/**
	 * Returns true only when itemId does not occur anywhere in slots. So true means "not yet
	 * collected".
	 */
	public boolean checkTR(int[] slots, int itemId) {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] == itemId)
				return false;
		}
		return true;
	}

	/**
	 * Runs once 0.6 seconds after init registers it, ending the WAIT phase so walking and touches
	 * start working.
	 */
	public TimerHandler waitTimer = new TimerHandler(0.6f, new ITimerCallback() {

		@Override
		public void onTimePassed(TimerHandler pTimerHandler) {
			phase = PHASE.MAIN;
			uiController.phaseUp();

		}
	});

	@Override
	public void prepareSoundAndMusic() {
		try {
			LOGd("" + bgm);
			// Field music is created and started only when bgm is still null; the sound pool is
			// rebuilt on every call.
			if (bgm == null) {

				LOGd("bgmLoad");
				bgm = MusicFactory.createMusicFromAsset(getBaseActivity()
						.getMusicManager(), getBaseActivity(), "field.ogg");
				playBGM(true);
			}
			msp = new MySoundPool(9, pd);
			msp.load(ma, new String[] { "press.mp3", "cancel.mp3",
					"discover.mp3", "newer.mp3", "item.mp3", "deny.mp3",
					"eat.ogg", "beat.mp3", "throw.wav" });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key stops and drops the music and ends the game; the event is still reported as
		// not handled.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				bgm.stop();
				bgm = null;
				getBaseActivity().GameFinish();
				break;
			}
		}

		return false;
	}

	/**
	 * Walk flags set by touches in the left or right screen zones and read each frame in the MAIN
	 * phase; left wins if both are set.
	 */
	boolean onl, onr;

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		// The superclass update runs first so modifiers and children advance before this frame's
		// game logic.
		super.onManagedUpdate(pSecondsElapsed);

		if (phase == PHASE.MAIN) {
			uiController.BTupdate(true);
			if (onl) {
				sp_memol.setFlippedHorizontal(false);
				sp_memol.setX(sp_memol.getX() - memolStatus.spdP);
				if (!sp_memol.isAnimationRunning()) {
					sp_memol.animate(400, true);
				}

				// Each frame spent walking adds one step to wcount, which drives the stamina cost
				// below.
				pd.ms.wcount++;
				// camera
				if ((sp_memol
						.getX() >= 400 - sp_memol.getWidth() / 2)
						&& (gd.ad.fd[pd.floor].width
								- 400 - sp_memol.getWidth() / 2 >= sp_memol
							.getX())) {
					pb.setParallaxValue(sp_memol.getX());
				}
				pd.ms.nowx = sp_memol.getX();
			} else if (onr) {
				sp_memol.setFlippedHorizontal(true);
				sp_memol.setX(sp_memol.getX() + memolStatus.spdP);
				if (!sp_memol.isAnimationRunning()) {
					sp_memol.animate(400, true);
				}

				pd.ms.wcount++;
				if ((sp_memol
						.getX() >= 400 - sp_memol.getWidth() / 2)
						&& (gd.ad.fd[pd.floor].width
								- 400 - sp_memol.getWidth() / 2 >= sp_memol
							.getX())) {
					pb.setParallaxValue(sp_memol.getX());
				}
				pd.ms.nowx = sp_memol.getX();
			} else {
				if (sp_memol.isAnimationRunning()) {
					sp_memol.setCurrentTileIndex(0);
					sp_memol.stopAnimation();
				}

			}
			// The step limit drops by 20 per area and 10 per floor. Example: wmax 300, area 1,
			// floor 2 gives 300 - 20 - 10 * 2 = 260, so vit or eng change every 261 walking
			// frames.
			if (memolStatus.wcount > memolStatus.wmax
					- pd.area * 20
					- pd.floor * 10) {
				memolStatus.wcount = 0;
				// With eng left, one point is spent and reg is added to vit; with none left, vit
				// loses 2 instead. adjVit and adjEng then run before the HUD text is refreshed.
				if (pd.ms.eng > 0) {
					memolStatus.eng--;
					if (memolStatus.reg > 0) {
						memolStatus.vit += memolStatus.reg;
					}
				} else {
					memolStatus.vit -= 2;
				}
				memolStatus.adjVit();
				memolStatus.adjEng();
				uiController.TextUpdate();
			}
			// The black ground strip is recentred on the camera every frame, and the tiles are
			// recycled the same way init does.
			rect_ground.setX(mycam.getCenterX() - rect_ground.getWidth() / 2);
			for (int i = 0; i < grounds.length; i++) {
				if (grounds[i].getX() + grounds[i].getWidth() < mycam
						.getCenterX() - 400) {
					grounds[i].setX(grounds[i].getX() + 1200);
				} else if (grounds[i].getX() > mycam.getCenterX()
						+ 400) {
					grounds[i].setX(grounds[i].getX() - 1200);
				}
			}
			// Overlap counts when an item's horizontal centre lies strictly between the sprite's
			// left and right edges; every item is first reset to white so only the first
			// overlapping one, still flagged in pd.fic, turns red.
			if (item != null) {
				colItemLink = -1;
				bt_siraberu.setVisible(false);
				for (int i = 0; i < item.length; i++) {
					item[i].setColor(1, 1, 1);
				}
				for (int i = 0; i < item.length; i++) {
					if (pd.fic[link_item[i].b].flag
							&& ((item[i].getX() + item[i].getWidth() / 2) > sp_memol
									.getX())
							&& (item[i].getX() + item[i].getWidth() / 2) < (sp_memol
									.getX() + sp_memol.getWidth())) {
						if (colItemLink == -1) {
							// 衝突をとったら
							if (item[i].getEntityModifierCount() != 0) {
								item[i].clearEntityModifiers();
								item[i].setY(200);
							}
							item[i].setColor(1, 0, 0);
							colItemLink = i;
							bt_siraberu.setVisible(true);
						}
					} else {
						// Restores the bobbing loop on items that are not overlapped, whether they
						// lost it through an overlap or not.
						if (item[i].getEntityModifierCount() == 0) {
							item[i]
									.registerEntityModifier(new LoopEntityModifier(
											new MoveYModifier(1, 200, 180)));
						}
						item[i].setColor(1, 1, 1);
					}
				}
			}
			// Monsters are checked only when no item is overlapped. The first monster whose centre
			// lies inside the sprite is marked and the loop stops; a non-overlapping monster
			// clears the mark and hides the button, so with no hit the result is -1 and a hidden
			// button.
			if (monster != null) {
				for (int i = 0; i < monster.length; i++) {
					monster[i].sp.setColor(1, 1, 1);
				}
				for (int i = 0; i < monster.length; i++) {
					if (colItemLink == -1) {
						if (((monster[i].sp.getX() + monster[i].sp.getWidth() / 2) > sp_memol
								.getX())
								&& (monster[i].sp.getX()
										+ monster[i].sp.getWidth() / 2) < (sp_memol
											.getX() + sp_memol.getWidth())) {
							monster[i].sp.setColor(1, 0, 0);
							colMonsteLink = i;
							bt_siraberu.setVisible(true);
							break;
						} else {
							monster[i].sp.setColor(1, 1, 1);
							colMonsteLink = -1;
							bt_siraberu.setVisible(false);
						}
					} else {
						monster[i].sp.setColor(1, 1, 1);
						colMonsteLink = -1;
					}
				}
			}
			// Monster updates run after marking, so their movement this frame shows up in the next
			// frame's overlap test.
			if (monster != null) {
				for (int i = 0; i < monster.length; i++) {

					monster[i].update();

				}
			}
			// 画面移動関係
			if (sp_memol.getX() <= -sp_memol.getWidth()) {
				// Leaving past the left edge goes to the next floor. On the last floor it instead
				// raises pd.progress to at least area + 1 and returns to the map.
				if (pd.floor + 1 == gd.ad.floorMax) {
					if (pd.progress < pd.area + 1)
						pd.progress = pd.area + 1;
					phase = PHASE.MOVE;
					SPUtil.getInstance(ma).save_all(pd, gd);
					Rectangle rect = new Rectangle(0,
							0,
							800,
							480,
							ma.getVertexBufferObjectManager());
					rect.setAlpha(0);
					rect.setColor(0, 0, 0);
					rect.registerEntityModifier(new SequenceEntityModifier(
							new AlphaModifier(0.5f, 0f, 1f),
							new DelayModifier(
									0.1f,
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
											stopBGM();
											msp.release();
											ma.getResourceUtil().resetAllTexture();
											KeyListenScene scene = new MapScene(
													ma);
											ma.getSceneArray().clear();
											ma.appendScene(scene);
											ma.getEngine().setScene(
													scene);
										}
									})));
					myhud.attachChild(rect);
				} else {
					// The floor index is raised before saving, and the new floor starts with the
					// sprite 60 pixels in from its right edge, next to where it came from.
					pd.floor++;
					memolStatus.nowx = gd.ad.fd[pd.floor].width
							- sp_memol.getWidth() - 60;
					phase = PHASE.MOVE;
					SPUtil.getInstance(ma).save_all(pd, gd);
					Rectangle rect = new Rectangle(0,
							0,
							800,
							480,
							ma.getVertexBufferObjectManager());
					rect.setAlpha(0);
					rect.setColor(0, 0, 0);
					rect.registerEntityModifier(new SequenceEntityModifier(
							new AlphaModifier(0.5f, 0f, 1f),
							new DelayModifier(
									0.1f,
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

											// Unlike the other exits, this one does not call
											// stopBGM, so the music is left running into the new
											// AreaScene.
											msp.release();
											ma.getResourceUtil().resetAllTexture();
											KeyListenScene scene = new AreaScene(
													ma);
											ma.getSceneArray().clear();
											ma.appendScene(scene);
											ma.getEngine().setScene(
													scene);
										}
									})));
					myhud.attachChild(rect);

				}
			}
			// Leaving past the right edge goes back one floor, arriving 60 pixels in from that
			// floor's left edge; from floor 0 it returns to the map instead.
			if (sp_memol.getX() > width) {
				if (pd.floor > 0) {
					pd.floor--;
					memolStatus.nowx = 0 + 60;
					phase = PHASE.MOVE;
					SPUtil.getInstance(ma).save_all(pd, gd);
					Rectangle rect = new Rectangle(0,
							0,
							800,
							480,
							ma.getVertexBufferObjectManager());
					rect.setAlpha(0);
					rect.setColor(0, 0, 0);
					rect.registerEntityModifier(new SequenceEntityModifier(
							new AlphaModifier(0.5f, 0f, 1f),
							new DelayModifier(
									0.1f,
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
											ma.getResourceUtil().resetAllTexture();
											KeyListenScene scene = new AreaScene(
													ma);
											ma.getSceneArray().clear();
											ma.appendScene(scene);
											ma.getEngine().setScene(
													scene);
										}
									})));
					myhud.attachChild(rect);
				} else {
					phase = PHASE.MOVE;
					SPUtil.getInstance(ma).save_all(pd, gd);
					Rectangle rect = new Rectangle(0,
							0,
							800,
							480,
							ma.getVertexBufferObjectManager());
					rect.setAlpha(0);
					rect.setColor(0, 0, 0);
					rect.registerEntityModifier(new SequenceEntityModifier(
							new AlphaModifier(0.5f, 0f, 1f),
							new DelayModifier(
									0.1f,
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
											stopBGM();
											msp.release();
											ma.getResourceUtil().resetAllTexture();
											KeyListenScene scene = new MapScene(
													ma);
											ma.getSceneArray().clear();
											ma.appendScene(scene);
											ma.getEngine().setScene(
													scene);
										}
									})));
					myhud.attachChild(rect);
				}
			}
			// When vit reaches zero every pocket slot is set to -1 before saving, and a slower 2
			// second fade leads to HomeScene.
			if (memolStatus.vit <= 0) {
				text_single.setText("力尽きた…");
				setSingles();
				phase = PHASE.MOVE;
				for (int i = 0; i < pd.haveitemMax; i++) {
					pd.pocketItem[i] = -1;
				}
				SPUtil.getInstance(ma).save_all(pd, gd);
				Rectangle rect = new Rectangle(0,
						0,
						800,
						480,
						ma.getVertexBufferObjectManager());
				rect.setAlpha(0);
				rect.setColor(0, 0, 0);
				rect.registerEntityModifier(new SequenceEntityModifier(
						new AlphaModifier(2f, 0f, 1f),
						new DelayModifier(
								0.1f,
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
										stopBGM();
										msp.release();
										ma.getResourceUtil().resetAllTexture();
										KeyListenScene scene = new HomeScene(
												ma);
										ma.getSceneArray().clear();
										ma.appendScene(scene);
										ma.getEngine().setScene(scene);

									}
								})));
				myhud.attachChild(rect);
			} else if (gd.forceReturn) {
				phase = PHASE.MOVE;
				SPUtil.getInstance(ma).save_all(pd, gd);
				Rectangle rect = new Rectangle(0,
						0,
						800,
						480,
						ma.getVertexBufferObjectManager());
				rect.setAlpha(0);
				rect.setColor(0, 0, 0);
				rect.registerEntityModifier(new SequenceEntityModifier(
						new AlphaModifier(2f, 0f, 1f),
						new DelayModifier(
								0.1f,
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
										stopBGM();
										msp.release();
										ma.getResourceUtil().resetAllTexture();
										KeyListenScene scene = new HomeScene(
												ma);
										ma.getSceneArray().clear();
										ma.appendScene(scene);
										ma.getEngine().setScene(scene);

									}
								})));
				myhud.attachChild(rect);
			}

		} else if (phase == PHASE.CHECKING) {
			uiController.BTupdate(false);
		} else if (phase == PHASE.VS) {
			uiController.BTupdate(false);
		} else if (phase == PHASE.PICK) {
			uiController.BTupdate(false);
		}
		// Entities queued in delsp and Huddelsp are detached here, after the frame's update, and
		// the queues are emptied.
		for (IEntity ie : delsp) {
			this.detachChild(ie);
		}
		delsp.clear();
		for (IEntity ie : Huddelsp) {
			myhud.detachChild(ie);
		}
		Huddelsp.clear();
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pte) {

		float x = pte.getX();
		float y = pte.getY();
		pos = new POS(x, y);
		// coff turns the scene-space touch x into a position on the 800-wide screen. Example:
		// camera centre 1000 gives coff 600, so touches below x 800 walk left and above x 1200
		// walk right.
		float coff = mycam.getCenterX() - 400;
		if (phase == PHASE.CHECKING) {
			// While checking, the item panel consumes touches; when it reports done, play resumes
			// and field item visibility is refreshed in case the item was taken.
			if (checkItem.myTouchEvent(pte, uiController)) {
				phase = PHASE.MAIN;
				setFieldItem();
				ma.ADmob_call();
				return false;
			}
		} else if (phase == PHASE.MAIN) {
			// A touch consumed by the UI controller toggles between MAIN and MENU and stops or
			// restarts the ad banner; the touch is not processed further.
			if (uiController.myTouchEvent(pte)) {
				phase = PHASE.MENU;
				ma.ADmob_stop();
				return false;
			}
		} else if (phase == PHASE.MENU) {
			if (uiController.myTouchEvent(pte)) {
				phase = PHASE.MAIN;
				ma.ADmob_call();
				return false;
			}
		}
		if (pte.getAction() == MotionEvent.ACTION_DOWN) {
			if (phase == PHASE.MAIN) {
				// Only touches below the top 100 pixels start walking, and the middle band (200 to
				// 600 on screen) does not.
				if (y > 100) {

					if (x < 200 + coff) {
						onl = true;
					} else if (x > 600 + coff) {
						onr = true;
					}
				}
				// The inspect button is only pressed when something is overlapped; its release is
				// checked on touch up.
				if (colItemLink != -1) {
					bt_siraberu.checkTouch();
				} else if (colMonsteLink != -1) {
					bt_siraberu.checkTouch();
				}
			} else if (phase == PHASE.PICK) {
				for (int i = 0; i < bt_picks.length; i++) {
					bt_picks[i].checkTouch();
				}
			} else if (phase == PHASE.VS) {
				for (int i = 0; i < bt_vs.length; i++) {
					bt_vs[i].checkTouch();
				}
			}
		} else if (pte.getAction() == MotionEvent.ACTION_MOVE) {
			// Dragging the finger into the middle band stops walking without lifting it.
			if (x >= 200 + coff && x <= 600 + coff) {
				onl = false;
				onr = false;
			}
		} else if (pte.getAction() == MotionEvent.ACTION_UP
				|| pte.getAction() == MotionEvent.ACTION_CANCEL) {
			if (phase == PHASE.MAIN) {
				onl = false;
				onr = false;
				if (bt_siraberu.checkRelease()) {
					// An overlapped item opens the PICK panel: the three pick buttons, a window
					// with the item's name centred at its top and its 256 image loaded through
					// temporarySprite.
					if (colItemLink != -1) {
						phase = PHASE.PICK;
						bt_siraberu.setVisible(false);
						for (int i = 0; i < bt_picks.length; i++) {
							myhud.attachChild(bt_picks[i]);
						}
						myhud.attachChild(sp_window_min);
						text_colname
								.setText(pd.imd[link_item[colItemLink].a].name);

						text_colname
								.setPosition(sp_window_min.getX()
										+ sp_window_min.getWidth()
										/ 2
										- text_colname.getWidth() / 2,
										sp_window_min.getY() + 10);
						myhud.attachChild(text_colname);
						tmpsp = temporarySprite.getSprite(256, "item/"
								+ "item_" + link_item[colItemLink].a
								+ ".png");
						adjustCenter(sp_window_min, tmpsp);
						tmpsp.setScale(1f);
						myhud.attachChild(tmpsp);
						// 図鑑
						if (!pd.zukan_item[link_item[colItemLink].a]) {
							pd.zukan_item[link_item[colItemLink].a] = true;
							text_single.setText("新しいアイテムを見つけました。");
							setSingles();
							msp.play(3);
							SPUtil.getInstance(ma).save_zukan(pd);
						} else {
							msp.play(2);
						}

					} else if (colMonsteLink != -1) {
						phase = PHASE.VS;
						bt_siraberu.setVisible(false);
						for (int i = 0; i < bt_vs.length; i++) {
							myhud.attachChild(bt_vs[i]);
						}
						myhud.attachChild(sp_window_min);
						text_colname
								.setText(pd.mmd[link_monster[colMonsteLink].a].name);

						text_colname
								.setPosition(sp_window_min.getX()
										+ sp_window_min.getWidth()
										/ 2
										- text_colname.getWidth() / 2,
										sp_window_min.getY() + 10);
						myhud.attachChild(text_colname);
						tmpsp = temporarySprite.getSprite(256, "monster/"
								+ "monster_stand_"
								+ link_monster[colMonsteLink].a + ".png");
						adjustCenter(sp_window_min, tmpsp);
						tmpsp.setScale(0.6f);
						myhud.attachChild(tmpsp);
						// 図鑑
						if (!pd.zukan_monster[link_monster[colMonsteLink].a]) {
							pd.zukan_monster[link_monster[colMonsteLink].a] = true;
							text_single.setText("新しい生物を発見しました。");
							setSingles();
							msp.play(3);
							SPUtil.getInstance(ma).save_zukan(pd);
						} else {
							msp.play(2);
						}

					}
				}
			} else if (phase == PHASE.PICK) {
				if (bt_picks[0].checkRelease()) {
					// bt_picks[0] tries to take the item: it is refused when isEmpryPocket is
					// false, or when powP is below the item's weight in gd.ibd.
					if (!pd.isEmpryPocket()) {
						text_single.setText("手持ちアイテムがいっぱいだ。");
						setSingles();
						msp.play(5);
					} else {
						if (pd.ms.powP >= gd.ibd[link_item[colItemLink].a].weight) {

							text_single
									.setText(pd.imd[link_item[colItemLink].a].name
											+ "を拾った。");
							setSingles();
							// The field entry is cleared before setFieldItem runs so the picked
							// item disappears; pocket and field are then saved.
							pd.fic[link_item[colItemLink].b].flag = false;
							pd.getItem(link_item[colItemLink].a);
							phase = PHASE.MAIN;
							for (int i = 0; i < bt_picks.length; i++) {
								bt_picks[i].scReset();
								myhud.detachChild(bt_picks[i]);
							}
							myhud.detachChild(sp_window_min);
							myhud.detachChild(text_colname);
							temporarySprite.release(myhud, tmpsp);

							setFieldItem();
							SPUtil.getInstance(ma).save_item_pocket(
									pd);
							SPUtil.getInstance(ma).save_field(pd);
							msp.play(4);
						} else {

							text_single.setText("重くて拾うことができない。");
							setSingles();
							msp.play(5);
						}

					}
				} else if (bt_picks[1].checkRelease()) {
					// bt_picks[1] hands the item to checkItem and stops the ad banner while the
					// check panel is open; bt_picks[2] just closes the panel.
					phase = PHASE.CHECKING;
					checkItem.set(link_item[colItemLink]);
					for (int i = 0; i < bt_picks.length; i++) {
						bt_picks[i].scReset();
						myhud.detachChild(bt_picks[i]);
					}
					myhud.detachChild(sp_window_min);
					myhud.detachChild(text_colname);
					temporarySprite.release(myhud, tmpsp);
					ma.ADmob_stop();
					msp.play(0);
				} else if (bt_picks[2].checkRelease()) {
					phase = PHASE.MAIN;
					for (int i = 0; i < bt_picks.length; i++) {
						bt_picks[i].scReset();
						myhud.detachChild(bt_picks[i]);
					}
					myhud.detachChild(sp_window_min);
					myhud.detachChild(text_colname);
					temporarySprite.release(myhud, tmpsp);
					msp.play(1);
				}
			} else if (phase == PHASE.VS) {
				if (bt_vs[0].checkRelease()) {
					msp.play(0);
					temporarySprite.release(myhud, tmpsp);
					phase = PHASE.MOVE;
					// The fight choice records which monster and which pd.fmc entry to fight, and
					// stores current positions of the player and each monster still flagged,
					// before saving.
					pd.vsMons = link_monster[colMonsteLink].a;
					pd.vsMarray = link_monster[colMonsteLink].b;
					pd.ms.nowx = sp_memol.getX();
					for (int i = 0; i < monster.length; i++) {
						if (pd.fmc[link_monster[i].b].flag)
							pd.fmc[link_monster[i].b].x = monster[i].sp
									.getX();
					}
					SPUtil.getInstance(ma).save_all(pd, gd);
					// Both curtains slide in over 0.4 seconds; only the bottom one carries the 0.2
					// second delay whose listener opens BattleScene.
					rect_vs[0]
							.registerEntityModifier(new MoveXModifier(
									0.4f,
									-800,
									0));
					rect_vs[1]
							.registerEntityModifier(new SequenceEntityModifier(
									new MoveXModifier(0.4f,
											800, 0),
									new DelayModifier(0.2f,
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
													stopBGM();
													msp.release();
													ma.getResourceUtil()
															.resetAllTexture();
													KeyListenScene scene = new BattleScene(
															ma);
													ma.getSceneArray()
															.clear();
													ma.appendScene(scene);
													ma.getEngine()
															.setScene(scene);

												}
											})));
					myhud.attachChild(rect_vs[0]);
					myhud.attachChild(rect_vs[1]);
				} else if (bt_vs[1].checkRelease()) {
					msp.play(1);
					phase = PHASE.MAIN;
					for (int i = 0; i < bt_vs.length; i++) {
						bt_vs[i].scReset();
						myhud.detachChild(bt_vs[i]);
					}
					myhud.detachChild(sp_window_min);
					myhud.detachChild(text_colname);
					temporarySprite.release(myhud, tmpsp);
				}
			}
			// lastbt is cleared on every touch up or cancel, whatever the phase.
			lastbt = null;
		}

		return false;
	}

	/**
	 * Shows or hides each field item sprite from the current pd.fic flag through link_item.b.
	 */
	public void setFieldItem() {
		for (int i = 0; i < item.length; i++) {
			if (pd.fic[link_item[i].b].flag) {
				item[i].setVisible(true);
			} else {
				item[i].setVisible(false);
			}
		}
	}

	/**
	 * Shows the message window and text at full alpha, then fades both out: 0.7 seconds held, 0.6
	 * seconds fading. Old modifiers are cleared first so a new message restarts the timing.
	 */
	public void setSingles() {
		adjustCenter(window_single, text_single);
		window_single.setAlpha(1);
		text_single.setAlpha(1);
		window_single.clearEntityModifiers();
		text_single.clearEntityModifiers();
		window_single
				.registerEntityModifier(new SequenceEntityModifier(
						new DelayModifier(0.7f),
						new AlphaModifier(0.6f, 1, 0)));
		text_single
				.registerEntityModifier(new SequenceEntityModifier(
						new DelayModifier(0.7f),
						new AlphaModifier(0.6f, 1, 0)));
		sortChildren();
	}

	/**
	 * Same save and 0.5 second fade as the floor exits, but it stops the music and opens
	 * HomeScene.
	 */
	public void returnHome() {
		phase = PHASE.MOVE;
		SPUtil.getInstance(ma).save_all(pd, gd);
		Rectangle rect = new Rectangle(0,
				0,
				800,
				480,
				ma.getVertexBufferObjectManager());
		rect.setAlpha(0);
		rect.setColor(0, 0, 0);
		rect.registerEntityModifier(new SequenceEntityModifier(
				new AlphaModifier(0.5f, 0f, 1f), new DelayModifier(
						0.1f,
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
								stopBGM();
								msp.release();
								ma.getResourceUtil().resetAllTexture();
								KeyListenScene scene = new HomeScene(ma);
								ma.getSceneArray().clear();
								ma.appendScene(scene);
								ma.getEngine().setScene(scene);

							}
						})));
		myhud.attachChild(rect);
	}

	@Override
	public void stopMusic() {
		// Pausing and resuming are skipped when no music has been created.
		if (bgm != null)
			bgm.pause();
	}

	@Override
	public void restartMusic() {
		if (bgm != null)
			bgm.play();
	}

}
