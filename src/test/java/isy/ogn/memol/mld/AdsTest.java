/*
 * Robolectric tests that launch the game through GameDriver and check where ads appear. The icon
 * cells and the wall button appear only at home, and the banner appears only inside an area. A
 * counter saved as intadc shows an interstitial at the fifth area entered after a battle. The
 * tests seed the shared preferences, launch the game, then tap sprites by field name and advance
 * game time.
 */
package isy.ogn.memol.mld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import jp.maru.mrd.astawall.MrdAstaWallActivity;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AdsTest {
	/**
	 * These are the icon cell views that banner() expects to be shown exactly when asked.
	 */
	private static final int[] CELLS = { R.id.myCell1, R.id.myCell2, R.id.myCell3, R.id.myCell4, R.id.myCell5 };
	private GameDriver game;

	/**
	 * Reads the named sprite field of the current scene and taps it.
	 */
	private void press(String button) {
		game.tap(GameDriver.<Sprite>field(game.scene(), button));
	}

	/** Whether the banner is shown, after checking the icon cells are shown exactly when asked. */
	private boolean banner(boolean icons) {
		// Fails unless each cell's visibility matches icons. The first child of layout_ad has to
		// be an AdView. The method returns true only when both the layout and that view are
		// visible.
		for (int id : CELLS) assertEquals(icons, game.activity.findViewById(id).getVisibility() == View.VISIBLE);
		ViewGroup lad = game.activity.findViewById(R.id.layout_ad);
		View adv = lad.getChildAt(0);
		assertTrue(adv instanceof AdView);
		return lad.getVisibility() == View.VISIBLE && adv.getVisibility() == View.VISIBLE;
	}

	@Test
	public void iconsAndTheWallAtHomeTheBannerInAreasOnly() {
		// tutop 11 skips the tutorial, and area -1 makes the launch open the home scene.
		GameDriver.prefs().edit().putBoolean("onGame", true).putInt("tutop", 11).putInt("area", -1).commit();
		game = GameDriver.launch();
		HomeScene home = game.await(HomeScene.class);
		// Waiting 700 ms passes the home scene's 0.6 s start-up wait.
		game.advance(700);
		assertFalse(banner(true));
		int[] at = new int[2];
		game.activity.findViewById(R.id.myCell1).getLocationInWindow(at);
		// The bottom of every price label has to lie above the top of the first icon cell in
		// window coordinates.
		for (Text t : GameDriver.<Text[]>field(home, "text_up")) assertTrue(at[1] >= t.getY() + t.getHeight());
		press("bt_wall");
		Intent wall = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(MrdAstaWallActivity.class.getName(), wall.getComponent().getClassName());
		assertEquals("YOUR_WALL_ID", wall.getStringExtra("id"));
		press("bt_out");
		game.await(MapScene.class);
		game.advance(700);
		assertFalse(banner(false));
		press("map_forest");
		game.await(AreaScene.class);
		game.advance(100);
		assertTrue(banner(false));
		game.activity.gd.forceReturn = true;
		game.await(HomeScene.class);
		game.advance(100);
		assertFalse(banner(true));
	}

	/** From the map into the forest just after a won battle; returns the saved counter. */
	private int areaAfterBattle() {
		game.await(MapScene.class);
		game.advance(700);
		// battleend is set before entering the forest so that the entry counts. The area scene has
		// to clear the flag.
		game.activity.gd.battleend = true;
		press("map_forest");
		game.await(AreaScene.class);
		game.advance(100);
		assertFalse(game.activity.gd.battleend);
		return GameDriver.prefs().getInt("intadc", -1);
	}

	@Test
	public void everyAreaStartAfterABattleCountsAndTheFifthShowsTheInterstitial() {
		// Starting from intadc 3, the first counted entry makes it 4. The next one is the fifth,
		// which resets it to 0 and shows the ad.
		GameDriver.prefs().edit().putBoolean("onGame", true).putInt("tutop", 11).putInt("area", 1000).putInt("intadc", 3).commit();
		game = GameDriver.launch();
		InterstitialAd ad = GameDriver.field(game.activity, "interstitial");
		assertEquals(4, areaAfterBattle());
		assertTrue(ad.isLoaded()); // loaded but kept back
		game.activity.gd.forceReturn = true;
		game.await(HomeScene.class);
		game.advance(700);
		press("bt_out");
		assertEquals(0, areaAfterBattle());
		assertFalse(ad.isLoaded()); // shown
		game.activity.gd.forceReturn = true;
		game.await(HomeScene.class);
		game.advance(700);
		press("bt_out");
		game.await(MapScene.class);
		game.advance(700);
		press("map_forest"); // no battle before: not counted
		game.await(AreaScene.class);
		game.advance(100);
		assertEquals(0, GameDriver.prefs().getInt("intadc", -1));
	}
}
