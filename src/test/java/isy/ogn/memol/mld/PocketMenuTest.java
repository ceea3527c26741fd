/*
 * Opens the pocket menu on a 12-slot pocket holding items 0 to 6 and checks page turning with
 * wrap-around and which slots open the item panel. It also checks that closing the panel returns
 * to the same page and that the menu button then hides the menu.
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
public class PocketMenuTest {

	@Test
	public void pagesTurnAndWrapAndAnItemOpensAndCloses() {
		SharedPreferences.Editor e = GameDriver.prefs().edit().clear().putBoolean("onGame", true)
				.putInt("tutop", 11).putInt("area", 0).putFloat("ms_nowx", 800).putInt("haveitemMax", 12)
				.putString("imd_name0", "薬草").putString("imd_name6", "石").putString("imd_info6", "かたい");
		// With seven items, page 2 holds item 6 in slot 0 and leaves slot 1 empty, which the slot
		// taps below rely on.
		for (int i = 0; i < 7; i++) e.putInt("pocketItem" + i, i);
		e.commit();
		GameDriver game = GameDriver.launch();
		game.advance(700);
		Object ui = GameDriver.field(game.scene(), "uiController");
		Object menu = GameDriver.field(ui, "imc");
		Sprite next = GameDriver.field(menu, "cur_r"), prev = GameDriver.field(menu, "cur_l");
		Sprite[] slots = GameDriver.field(menu, "bt_oneitem");
		Sprite menuButton = GameDriver.field(ui, "bt_menu");

		game.tap(menuButton);
		assertTrue(game.texts().contains("ページ:1/2"));
		assertTrue(game.texts().contains("薬草"));
		game.tap(next);
		assertTrue(game.texts().contains("ページ:2/2"));
		assertTrue(game.texts().contains("石"));
		assertFalse(game.texts().contains("薬草"));
		// Next on the last page wraps to page 1, and previous on page 1 wraps back to page 2.
		game.tap(next);
		assertTrue(game.texts().contains("ページ:1/2"));
		game.tap(prev);
		assertTrue(game.texts().contains("ページ:2/2"));

		game.tap(slots[1]); // empty slot
		game.advance(300);
		assertFalse(game.allText().contains("かたい"));
		game.tap(slots[0]);
		game.advance(300);
		assertTrue(game.allText().contains("かたい"));
		// While the panel shows item 6, its name appears twice: in the slot and in the panel.
		assertEquals(2, game.texts().stream().filter("石"::equals).count());

		Object check = GameDriver.field(ui, "checkItemClass");
		// Button 4 closes the panel.
		game.tap(GameDriver.<Sprite[]>field(check, "bt_checks")[4]);
		game.advance(300);
		assertFalse(game.allText().contains("かたい"));
		assertTrue(game.texts().contains("ページ:2/2"));
		game.tap(menuButton);
		assertFalse(game.allText().contains("ページ"));
	}
}
