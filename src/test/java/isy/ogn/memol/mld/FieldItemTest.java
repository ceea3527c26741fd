/*
 * Checks picking up an item that lies on the field. Each test writes a save into the preferences,
 * launches the game on the forest's first floor, taps the inspect button and then the first pick
 * button. It then reads the scene texts and the saved preferences. A first find marks the item in
 * the picture book and moves it into the pocket, while a full pocket or an item too heavy to lift
 * leaves the item on the field.
 */
package isy.ogn.memol.mld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class FieldItemTest {

	/** The forest's first floor with item num lying under memol (x 800), the pocket holding `pocket` herbs. */
	private static GameDriver itemUnderMemol(int num, int pocket) {
		// clear() drops whatever an earlier launch saved, so only these keys shape the launch:
		// tutop 11 with area 0 and floor 0 starts on the forest floor, and the item at x 820 lies
		// 20 to the right of memol at 800.
		SharedPreferences.Editor e = GameDriver.prefs().edit().clear().putBoolean("onGame", true)
				.putInt("tutop", 11).putInt("area", 0).putInt("floor", 0).putFloat("ms_nowx", 800)
				.putInt("fic_num0", num).putInt("fic_x0", 820).putInt("fic_onFloor0", 0).putBoolean("fic_flag0", true)
				.putString("imd_name" + num, "木の実").putBoolean("zukan_item0", true);
		// Each herb written is item 0, so six of them make the full pocket used by the second
		// test.
		for (int i = 0; i < pocket; i++) e.putInt("pocketItem" + i, 0);
		e.commit();
		GameDriver game = GameDriver.launch();
		// Lets the scene finish opening before the inspect button is tapped.
		game.advance(700);
		game.tap(GameDriver.<Sprite>field(game.scene(), "bt_siraberu"));
		return game;
	}

	private static void pick(GameDriver game) {
		game.tap(GameDriver.<Sprite[]>field(game.scene(), "bt_picks")[0]);
	}

	@Test
	public void inspectingAFirstFindMarksThePictureBookAndPickingItUpPutsItInThePocket() {
		GameDriver game = itemUnderMemol(7, 0);
		assertTrue(game.allText().contains("新しいアイテムを見つけました。"));
		assertTrue(GameDriver.prefs().getBoolean("zukan_item7", false));
		pick(game);
		assertTrue(game.allText().contains("木の実を拾った。"));
		// The picked item lands in the first pocket slot, and its field flag is cleared in the
		// save.
		assertEquals(7, GameDriver.prefs().getInt("pocketItem0", -1));
		assertFalse(GameDriver.prefs().getBoolean("fic_flag0", true));
		// After 100 ms the item sprite and the inspect button must both be hidden.
		game.advance(100);
		assertFalse(GameDriver.<Sprite[]>field(game.scene(), "item")[0].isVisible());
		assertFalse(GameDriver.<Sprite>field(game.scene(), "bt_siraberu").isVisible());
	}

	@Test
	public void aFullPocketAndAnItemTooHeavyAreRefusedAndTheItemStays() {
		// The helper already marks item 0 in the picture book, so no first-find message may show.
		GameDriver game = itemUnderMemol(0, 6); // already in the picture book
		assertFalse(game.allText().contains("新しいアイテム"));
		pick(game);
		assertTrue(game.allText().contains("手持ちアイテムがいっぱいだ。"));
		assertTrue(game.scene().pd.fic[0].flag);
		game = itemUnderMemol(95, 0); // weight 12, POW 10
		pick(game);
		assertTrue(game.allText().contains("重くて拾うことができない。"));
		SharedPreferences p = GameDriver.prefs();
		// The refused item leaves the pocket empty (-1) and its field flag still set.
		assertEquals(-1, p.getInt("pocketItem0", -1));
		assertTrue(p.getBoolean("fic_flag0", false));
		assertFalse(game.allText().contains("を拾った。"));
	}
}
