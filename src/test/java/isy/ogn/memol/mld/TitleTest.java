/*
 * Drives the title screen from both a fresh launch and a saved one. The info button opens an
 * overview that any tap closes without starting, and the logo button sends a view intent. START on
 * a fresh launch leads to TutorialScene, while BACK saves onGame false and a later START continues
 * at HomeScene.
 */
package isy.ogn.memol.mld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class TitleTest {

	@Test
	public void infoLogoAndStartOnANewGame() {
		GameDriver game = GameDriver.launch();
		TitleScene title = game.await(TitleScene.class);
		game.advance(700);
		BTsprite[] bts = GameDriver.field(title, "bt_title");
		game.tap(bts[1]);
		assertTrue(game.allText().contains("タッチで概要を閉じます"));
		game.tap(bts[0]); // any touch only closes the overview
		assertFalse(game.allText().contains("タッチで概要を閉じます"));
		// The same TitleScene instance must still be current, so the tap that closed the overview
		// did not also act as START.
		assertTrue(game.scene() == title);
		game.tap(GameDriver.<BTsprite>field(title, "bt_isy"));
		// Robolectric records started activities instead of opening them, so the logo's view
		// intent is read back here.
		Intent url = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, url.getAction());
		assertEquals("http://blog.example/", url.getDataString());
		game.tap(bts[0]);
		game.await(TutorialScene.class);
	}

	/** BACK must save onGame false (GameFinish), or the next launch skips the title. */
	@Test
	public void backQuitsAndStartContinuesTheSavedGame() {
		// A saved game with onGame false must show the title first; START then continues it at
		// HomeScene instead of the tutorial.
		GameDriver.prefs().edit().putBoolean("onGame", false).putInt("tutop", 11).putInt("area", -1).commit();
		GameDriver game = GameDriver.launch();
		game.await(TitleScene.class);
		game.back();
		assertTrue(game.activity.isFinishing());
		// The default is true, so only a stored false makes this pass.
		assertFalse(GameDriver.prefs().getBoolean("onGame", true));
		game = GameDriver.launch();
		TitleScene title = game.await(TitleScene.class);
		game.advance(700);
		game.tap(GameDriver.<BTsprite[]>field(title, "bt_title")[0]);
		game.await(HomeScene.class);
	}
}
