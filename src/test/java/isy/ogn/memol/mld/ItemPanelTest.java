/*
 * Exercises the item panel's buttons: eat, beat, throw, discard with its yes/no confirm, close,
 * and the name and memo dialogs. The panel is reached for a field item through inspect, and for
 * pocket slots through the pocket menu. The helpers write a save with VIT 45 and optional field
 * and pocket items, launch, and return the panel object held by the scene or the menu controller.
 * press then taps one of the panel's bt_checks buttons by the index constants, and assertions read
 * message texts, shown numbers and saved preferences.
 */
package isy.ogn.memol.mld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The item panel (CheckItemClass), opened from the field's inspect or from the pocket menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ItemPanelTest {
	/**
	 * Indexes into the panel's bt_checks array.
	 */
	private static final int EAT = 0, BEAT = 1, THROW = 2, DISCARD = 3, CLOSE = 4;

	/** Forest floor 0, memol at x 400; a field item (if item >= 0) lies right under memol. */
	private static GameDriver area(int item, int... pocket) {
		SharedPreferences.Editor e = GameDriver.prefs().edit().putBoolean("onGame", true).putInt("tutop", 11)
				.putInt("area", 0).putFloat("ms_nowx", 400).putInt("ms_vit", 45);
		// The field item at x 420 lies 20 to the right of memol at 400; a negative item writes no
		// field item.
		if (item >= 0) e.putInt("fic_num0", item).putInt("fic_x0", 420).putBoolean("fic_flag0", true);
		for (int i = 0; i < pocket.length; i++) e.putInt("pocketItem" + i, pocket[i]);
		e.commit();
		GameDriver g = GameDriver.launch();
		g.advance(700);
		return g;
	}

	/** Inspects the field item under memol and opens its panel with "check". */
	private static CheckItemClass inspect(GameDriver g) {
		g.tap(GameDriver.field(g.scene(), "bt_siraberu"));
		// Pick button 1 opens the panel, and the 300 ms let it appear before its field is read.
		g.tap(GameDriver.<BTsprite[]>field(g.scene(), "bt_picks")[1]);
		g.advance(300);
		return GameDriver.field(g.scene(), "checkItem");
	}

	/** With the pocket menu open, opens the panel of a pocket slot. */
	private static CheckItemClass slot(GameDriver g, int i) {
		Object ui = GameDriver.field(g.scene(), "uiController");
		// Taps slot i of the pocket menu's current page, so the menu must already be open.
		g.tap(GameDriver.<BTsprite[]>field(GameDriver.field(ui, "imc"), "bt_oneitem")[i]);
		g.advance(300);
		return GameDriver.field(ui, "checkItemClass");
	}

	private static void press(GameDriver g, CheckItemClass c, int button) {
		g.tap(GameDriver.<BTsprite[]>field(c, "bt_checks")[button]);
		g.advance(300);
	}

	private static void openMenu(GameDriver g) {
		g.tap(GameDriver.field(GameDriver.field(g.scene(), "uiController"), "bt_menu"));
	}

	@Test
	public void fieldThrowAppliesTheItemsThrowEffectAndUsesItUp() {
		GameDriver g = area(6); // item 6: throw effect W5 (max VIT +5), thrown away
		press(g, inspect(g), THROW);
		assertTrue(g.allText().contains("遠くへ投げた。"));
		// VIT stays 45 while its maximum rises from 50 to 55; the item leaves the field and ENG is
		// saved as 29.
		assertTrue(g.texts().contains("45/55"));
		SharedPreferences p = GameDriver.prefs();
		assertEquals(55, p.getInt("ms_vitBaseMax", 0));
		assertEquals(29, p.getInt("ms_eng", 0));
		assertFalse(p.getBoolean("fic_flag0", true));
	}

	@Test
	public void pocketPanelEatsBeatsAndDiscardsOnlyOnYes() {
		GameDriver g = area(-1, 3, 2, 4); // 3: eat V20; 2: beat P1, breaks; 4: neither
		SharedPreferences p = GameDriver.prefs();
		openMenu(g);
		CheckItemClass c = slot(g, 0);
		press(g, c, EAT);
		assertTrue(g.allText().contains("VITが20回復した。"));
		assertEquals(50, p.getInt("ms_vit", 0)); // 45 + 20, held at the maximum
		assertEquals(-1, p.getInt("pocketItem0", 0));
		press(g, c, CLOSE);

		// Beating item 2 raises the POW base from 10 to 11 and breaks it, emptying pocket slot 1.
		press(g, slot(g, 1), BEAT);
		assertTrue(g.allText().contains("POWが1上がった。"));
		assertTrue(g.texts().contains("11"));
		assertEquals(11, p.getInt("ms_powBase", 0));
		assertEquals(29, p.getInt("ms_eng", 0));
		assertEquals(-1, p.getInt("pocketItem1", 0));
		press(g, c, CLOSE);

		// The result is ignored, and the test goes on driving slot 2 through c.
		slot(g, 2);
		press(g, c, EAT);
		assertTrue(g.allText().contains("食べられそうにない。"));
		press(g, c, DISCARD);
		assertTrue(g.allText().contains("本当に捨てますか？"));
		// No closes the confirm and keeps item 4 in slot 2; the later yes empties the slot.
		g.tap(GameDriver.field(c, "bt_no"));
		assertFalse(g.allText().contains("本当に捨てますか？"));
		assertEquals(4, g.activity.pd.pocketItem[2]);
		press(g, c, DISCARD);
		g.tap(GameDriver.field(c, "bt_yes"));
		assertEquals(-1, p.getInt("pocketItem2", 0));
	}

	@Test
	public void nameAndMemoAreEnteredThroughTheDialog() {
		GameDriver g = area(-1, 0);
		openMenu(g);
		CheckItemClass c = slot(g, 0);
		g.tap(GameDriver.field(c, "bt_name"));
		// The twelve-character entry is kept as its first ten characters.
		g.enterText("あいうえおかきくけこさし");
		assertTrue(g.texts().contains("あいうえおかきくけこ"));
		assertEquals("あいうえおかきくけこ", GameDriver.prefs().getString("imd_name0", ""));
		g.tap(GameDriver.field(c, "bt_name"));
		// An empty entry is saved as ？？？.
		g.enterText("");
		assertEquals("？？？", GameDriver.prefs().getString("imd_name0", ""));
		g.tap(GameDriver.field(c, "bt_info"));
		g.enterText("よく効く草");
		assertTrue(g.texts().contains("よく効く草"));
		assertEquals("よく効く草", GameDriver.prefs().getString("imd_info0", ""));
	}

	@Test
	public void beatingAReturnItemSendsThePlayerHome() {
		GameDriver g = area(14); // beat effect R1, breaks
		CheckItemClass c = inspect(g);
		press(g, c, BEAT);
		assertTrue(g.allText().contains("ふしぎな力で家に戻る。"));
		press(g, c, CLOSE);
		// Closing the panel after the message leads to the home scene, which saves area -1, and
		// the item is gone from the field.
		g.await(HomeScene.class);
		assertEquals(-1, GameDriver.prefs().getInt("area", 0));
		assertFalse(GameDriver.prefs().getBoolean("fic_flag0", true));
	}
}
