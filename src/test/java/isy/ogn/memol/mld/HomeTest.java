/*
 * Drives the home scene through the player's taps: rest, going out to the map, the storage screen,
 * converting items to MtP, equipping three slots, buying upgrades, and the tutorial and ending
 * events. Each test writes a save with area -1, or forces a return, then launches and waits for
 * HomeScene. It presses buttons found by field name on the scene or on its storage screen and
 * checks both the shown texts and the saved preferences. The helpers share the game and home
 * fields, so open must run before press, item or phase.
 */
package isy.ogn.memol.mld;

import static isy.ogn.memol.mld.GameDriver.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.MotionEvent;

import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class HomeTest {
	private GameDriver game;
	private HomeScene home;

	private static SharedPreferences p() {
		return GameDriver.prefs();
	}

	/**
	 * No clear() here, so keys committed earlier in the same test stay unless these overwrite
	 * them.
	 */
	private static SharedPreferences.Editor saved(int area) {
		return p().edit().putBoolean("onGame", true).putInt("tutop", 11).putInt("area", area);
	}

	/**
	 * Waits for the home scene, then 700 ms more so its buttons are in place before any tap.
	 */
	private void open(SharedPreferences.Editor e) {
		e.commit();
		game = GameDriver.launch();
		home = game.await(HomeScene.class);
		game.advance(700);
	}

	private void press(String button) {
		game.tap(GameDriver.<Sprite>field(home, button));
	}

	private void press(String button, int i) {
		game.tap(GameDriver.<Sprite[]>field(home, button)[i]);
	}

	/** Presses one of the storage screen's parts: its slot i, its action button i, or a single button. */
	private void item(String part, int i) {
		// hic is the storage screen held by the home scene; a negative i selects a single button
		// field, otherwise element i of an array field.
		Object hic = field(home, "hic");
		game.tap(i < 0 ? GameDriver.<Sprite>field(hic, part) : GameDriver.<Sprite[]>field(hic, part)[i]);
	}

	/**
	 * Matches one whole visible text, not a substring.
	 */
	private boolean shows(String text) {
		return game.texts().contains(text);
	}

	private String phase() {
		return field(home, "phase").toString();
	}

	@Test
	public void forcedReturnArrivesHomeWhereRestRefillsAndOutLeadsToTheMap() {
		// Area 0 alone would open the forest; setting forceReturn right after launch leads home
		// instead, and the save's area becomes -1.
		saved(0).putInt("ms_vit", 5).putInt("ms_eng", 3).commit();
		game = GameDriver.launch();
		game.activity.gd.forceReturn = true; // as after an item beaten with the R effect
		home = game.await(HomeScene.class);
		assertEquals(-1, p().getInt("area", 0));
		assertFalse(game.activity.gd.forceReturn);
		game.advance(700);
		// 5/50 and 3/30 are the saved VIT and ENG against their maxima; resting raises both to the
		// maximum and saves them.
		assertTrue(shows("5/50") && shows("3/30"));
		press("bt_rest");
		assertTrue(shows("50/50") && shows("30/30"));
		assertEquals(50, p().getInt("ms_vit", 0));
		assertEquals(30, p().getInt("ms_eng", 0));
		press("bt_out");
		game.await(MapScene.class);
	}

	@Test
	public void storageMovesItemsBothWaysAndRefusesWhenTheOtherSideIsFull() {
		SharedPreferences.Editor e = saved(-1);
		// Storage holds items 0..29 and the pocket items 30..34. Taking storage item 0 puts it in
		// pocket slot 5, after which the pocket is full and the next take is refused.
		for (int i = 0; i < 30; i++) e.putInt("soukoItem" + i, i);
		for (int i = 0; i < 5; i++) e.putInt("pocketItem" + i, 30 + i);
		open(e);
		press("bt_souko");
		item("bt_oneitem", 0);
		item("bt_soukos", 0);
		assertTrue(shows("倉庫から取り出した。"));
		assertEquals(-1, p().getInt("soukoItem0", 0));
		assertEquals(0, p().getInt("pocketItem5", -1));
		item("bt_oneitem", 1);
		item("bt_soukos", 0);
		assertTrue(shows("手持ちがいっぱいだ。"));
		assertEquals(1, p().getInt("soukoItem1", -1));
		// bt_change switches the screen from the storage side to the pocket side.
		item("bt_change", -1);
		assertTrue(shows("手持ち　ページ:1/1"));
		item("bt_oneitem", 0);
		item("bt_soukos", 1);
		assertTrue(shows("倉庫にしまった。"));
		// Pocket item 30 goes into storage slot 0, freed earlier; storage is then full again, so
		// the next store is refused.
		assertEquals(30, p().getInt("soukoItem0", -1));
		assertEquals(-1, p().getInt("pocketItem0", 0));
		item("bt_oneitem", 1);
		item("bt_soukos", 1);
		assertTrue(shows("倉庫がいっぱいだ。"));
		assertEquals(31, p().getInt("pocketItem1", -1));
		item("bt_batsu", -1);
		assertEquals("MAIN", phase());
	}

	@Test
	public void mtpConversionAndEquippingEachSlotWithASwap() {
		int[] souko = { 109, 21, 22, 23, 50 }; // 14 MtP; V10, E10, P3, V20 when equipped
		SharedPreferences.Editor e = saved(-1);
		for (int i = 0; i < souko.length; i++) e.putInt("soukoItem" + i, souko[i]);
		open(e);
		press("bt_mtp");
		item("bt_oneitem", 0);
		item("bt_soukos", 3);
		assertTrue(shows("MTPに変換した。") && shows("14"));
		assertEquals(14, p().getInt("mtp", 0));
		assertEquals(-1, p().getInt("soukoItem0", 0));
		item("bt_batsu", -1);
		// For each equip slot k, selects storage item k+1 and presses action 4, which equips it
		// and saves it as ms_kitem k.
		for (int k = 0; k < 3; k++) {
			press("bt_kumi", k);
			item("bt_oneitem", k + 1);
			item("bt_soukos", 4);
			assertTrue(shows("アイテムを組み込んだ。"));
			item("bt_batsu", -1);
			assertEquals(souko[k + 1], p().getInt("ms_kitem" + k, -1));
			assertTrue(GameDriver.<Sprite[]>field(home, "sp_kumi")[k] != null);
		}
		// VIT's maximum is raised by 10 to 60, ENG's by 10 to 40 while ENG stays 30, and POW is 10
		// plus 3.
		assertTrue(shows("60/60") && shows("30/40") && shows("13"));
		press("bt_kumi", 0);
		item("bt_oneitem", 4);
		item("bt_soukos", 4);
		// Equipping item 50 into the occupied slot 0 swaps it. Item 21 returns to storage slot 4
		// where 50 was, and V20 lifts VIT to 70/70.
		assertTrue(shows("組む込みアイテムを交換した。") && shows("70/70"));
		assertEquals(50, p().getInt("ms_kitem0", -1));
		assertEquals(21, p().getInt("soukoItem4", -1));
		assertEquals(70, p().getInt("ms_vit", 0));
	}

	@Test
	public void upgradesAreBoughtWithMtpRefusedWithoutItAndThePocketGrowsFourTimesAtMost() {
		// 550 MtP, with the pocket at 15 slots after three upgrades; the shown prices are 480 for
		// the pocket and 70 for VIT.
		open(saved(-1).putInt("mtp", 550).putInt("haveitemMax", 15).putInt("upgrade_pocket", 3));
		assertTrue(shows("480MTP") && shows("70MTP"));
		// Buying the pocket upgrade leaves 550 - 480 = 70 MtP and makes this fourth upgrade the
		// last, shown as MAX. The VIT upgrade then spends the 70, lifts the base maximum to 60 and
		// shows the next price, 110.
		press("bt_up", 3);
		assertEquals(18, p().getInt("haveitemMax", 0));
		assertEquals(4, p().getInt("upgrade_pocket", 0));
		assertTrue(shows("MAX") && shows("70"));
		press("bt_up", 0);
		assertEquals(0, p().getInt("mtp", -1));
		assertEquals(60, p().getInt("ms_vitBaseMax", 0));
		assertEquals(1, p().getInt("upgrade_vit", 0));
		assertTrue(shows("110MTP") && shows("50/60"));
		press("bt_up", 0);
		assertTrue(shows("MTPが足りない。"));
		assertEquals(60, p().getInt("ms_vitBaseMax", 0));
		press("bt_up", 3);
		assertTrue(shows("これ以上増やせない。"));
		assertEquals(18, p().getInt("haveitemMax", 0));
	}

	/**
	 * Taps the screen centre every 400 ms while the phase is EVENT, at most ten times, so a stuck
	 * event ends the loop and fails the assertions after it.
	 */
	private void readEvent() {
		for (int i = 0; i < 10 && phase().equals("EVENT"); i++) {
			game.advance(400);
			game.touch(MotionEvent.ACTION_DOWN, 400, 240);
			game.touch(MotionEvent.ACTION_UP, 400, 240);
		}
	}

	@Test
	public void tutorialStepTenThenTheEndingOnceEveryItemIsFound() {
		// tutop 10 at home plays a tutorial event; reading it through sets tutop to 11.
		open(saved(-1).putInt("tutop", 10));
		assertTrue(shows("ここはあなたの家です。"));
		readEvent();
		assertEquals("MAIN", phase());
		assertEquals(11, p().getInt("tutop", 0));

		SharedPreferences.Editor e = saved(-1);
		// All 112 items marked found start the ending event. Afterwards the save is marked ended,
		// VIT and ENG maxima rise by 100 (50/150, 30/130) and POW shows 40.
		for (int i = 0; i < 112; i++) e.putBoolean("zukan_item" + i, true);
		open(e);
		assertTrue(shows("すべてのアイテムを見つけました。"));
		assertTrue(shows("50/50"));
		readEvent();
		assertTrue(p().getBoolean("ended", false));
		assertTrue(shows("50/150") && shows("30/130") && shows("40"));
		// With ended already saved, a later open goes straight to MAIN, so the ending plays once.
		open(saved(-1));
		assertEquals("MAIN", phase());
	}
}
