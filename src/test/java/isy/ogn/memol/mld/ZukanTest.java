/*
 * Drives the encyclopedia scene opened from home with item 0, item 9 and monster 0 marked found.
 * It covers paging with wrap-around, switching between the item and monster books, and editing an
 * entry's name and memo through text dialogs saved to preferences. Finally it returns home with
 * the same music track still playing.
 */
package isy.ogn.memol.mld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.andengine.audio.music.Music;
import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ZukanTest {
	/**
	 * Both fields are set in the test before press and shows use them.
	 */
	private GameDriver game;
	private ZukanScene book;

	private void press(String button) {
		game.tap(GameDriver.<Sprite>field(book, button));
	}

	private boolean shows(String text) {
		return game.texts().contains(text);
	}

	@Test
	public void pagesBooksAnEntrysNameAndMemoThenBackHome() {
		GameDriver.prefs().edit().putBoolean("onGame", true).putInt("tutop", 11).putInt("area", -1)
				.putBoolean("zukan_item0", true).putBoolean("zukan_item9", true).putBoolean("zukan_monster0", true).commit();
		game = GameDriver.launch();
		HomeScene home = game.await(HomeScene.class);
		game.advance(700);
		Music music = KeyListenScene.bgm;
		game.tap(GameDriver.<Sprite>field(home, "bt_zukan"));
		book = game.await(ZukanScene.class);
		game.advance(700);
		Sprite[] ones = GameDriver.field(book, "bt_ones");
		// Found entries show at alpha 1 and unfound ones at 0.3; on page 1, slot 0 is found item 0
		// and slot 1 is item 1.
		assertTrue(shows("アイテム図鑑\nページ 1/14"));
		assertEquals(1f, ones[0].getAlpha(), 0);
		assertEquals(0.3f, ones[1].getAlpha(), 0);
		// Left from page 1 wraps to the last page, 14, and two rights go 14 to 1 to 2.
		press("cur_l");
		assertTrue(shows("アイテム図鑑\nページ 14/14"));
		press("cur_r");
		press("cur_r");
		assertTrue(shows("アイテム図鑑\nページ 2/14"));
		assertEquals(0.3f, ones[0].getAlpha(), 0);
		// Page 2 slot 1 is found item 9, which fits eight entries a page: 9 / 8 + 1 = page 2, 9 %
		// 8 = slot 1.
		assertEquals(1f, ones[1].getAlpha(), 0);
		press("bt_zchange");
		// Switching books opens the other book at page 1, and switching back restores item page 2.
		assertTrue(shows("生物図鑑\nページ 1/4"));
		assertEquals(1f, ones[0].getAlpha(), 0);
		press("bt_zchange");
		assertTrue(shows("アイテム図鑑\nページ 2/14"));

		// Item 8 was not found, so the tap opens no detail and phase stays MAIN.
		game.tap(ones[0]); // not found yet: no detail
		assertEquals("MAIN", GameDriver.field(book, "phase").toString());
		game.tap(ones[1]);
		assertTrue(shows("？？？") && shows("不明"));
		press("bt_name");
		game.enterText("あいうえおかきくけこさし");
		// Twelve characters are typed but only the first ten are shown and saved.
		assertTrue(shows("あいうえおかきくけこ"));
		assertEquals("あいうえおかきくけこ", GameDriver.prefs().getString("imd_name9", ""));
		press("bt_info");
		game.enterText("甘い\n香り");
		// The saved memo drops the newline.
		assertEquals("甘い香り", GameDriver.prefs().getString("imd_info9", ""));
		press("bt_name");
		game.enterText("");
		// An empty name reverts to ???.
		assertEquals("？？？", GameDriver.prefs().getString("imd_name9", ""));
		press("bt_name");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.cancel();
		game.advance(50);
		// Cancelling the dialog must re-enable the detail's buttons, so bt_batsu closes the entry.
		press("bt_batsu"); // answers again once the dialog is cancelled
		assertEquals("MAIN", GameDriver.field(book, "phase").toString());

		press("bt_zback");
		game.await(HomeScene.class);
		// Home must keep the same bgm instance playing rather than making a new track.
		assertSame(music, KeyListenScene.bgm);
		assertTrue(music.isPlaying());
	}
}
