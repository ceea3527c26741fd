/*
 * Tests walking inside an area scene. Energy drains first, then vitality. Collapsing saves an
 * empty pocket and goes home. The tests also cover moving down and back up a floor, leaving to the
 * map, and the progress value saved after the last floor. Each test clears the preferences, seeds
 * a position, and holds a finger on a screen band for a set amount of game time.
 */
package isy.ogn.memol.mld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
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
public class AreaTest {

	/**
	 * Clears every saved key first so runs don't leak into each other. It returns the editor so
	 * callers can add keys before committing.
	 */
	private static SharedPreferences.Editor area(int area, int floor, float x) {
		return GameDriver.prefs().edit().clear().putBoolean("onGame", true).putInt("tutop", 11)
				.putInt("area", area).putInt("floor", floor).putFloat("ms_nowx", x);
	}

	/**
	 * Advances 700 ms past the scene's start-up wait before any input.
	 */
	private static GameDriver start() {
		GameDriver game = GameDriver.launch();
		game.advance(700);
		return game;
	}

	/** Holds a finger on the left (x 100) or right (x 700) band for ms of game time. */
	private static void walk(GameDriver game, float x, long ms) {
		game.touch(MotionEvent.ACTION_DOWN, x, 300);
		game.advance(ms);
		game.touch(MotionEvent.ACTION_UP, x, 300);
	}

	/** Waits for the next scene after old, then for its controls. */
	private static KeyListenScene next(GameDriver game, KeyListenScene old) {
		// Polls up to 50 × 100 ms (5 s) for a scene change, then waits 700 ms for the new scene's
		// controls.
		for (int i = 0; i < 50 && game.scene() == old; i++) game.advance(100);
		assertNotSame(old, game.scene());
		game.advance(700);
		return game.scene();
	}

	@Test
	public void walkingSpendsEnergyThenVitalityAndCollapsingEmptiesThePocketAndGoesHome() {
		// ruins floor 7: a tick every 240 - 3*20 - 6*10 = 120 walking frames
		area(3, 6, 1000).putInt("ms_eng", 1).putInt("ms_vit", 2).putInt("pocketItem0", 0).putInt("pocketItem1", 3).commit();
		GameDriver game = start();
		game.touch(MotionEvent.ACTION_DOWN, 700, 300);
		game.advance(2100);
		// Walking right for 2.1 s takes ENG from 1 to 0 while VIT stays at 2, and memol moves past
		// x 1300.
		assertTrue(game.texts().contains("2/50"));
		assertTrue(game.texts().contains("0/30"));
		assertTrue(game.scene().pd.ms.nowx > 1300);
		game.advance(2000);
		// Another 2 s drains VIT, after which the saved state shows VIT 0 and both pocket slots
		// emptied to -1.
		assertTrue(game.allText().contains("力尽きた…"));
		game.touch(MotionEvent.ACTION_UP, 700, 300);
		SharedPreferences p = GameDriver.prefs();
		assertEquals(0, p.getInt("ms_vit", -1));
		assertEquals(-1, p.getInt("pocketItem0", 0));
		assertEquals(-1, p.getInt("pocketItem1", 0));
		game.await(HomeScene.class);
	}

	@Test
	public void goingDeeperAndBackUpThenOutToTheMap() {
		area(0, 0, 10).commit();
		GameDriver game = start();
		KeyListenScene floor0 = game.scene();
		// Walking left from x 10 enters floor 1, which places memol at 1800 − 80 − 60 = 1660.
		walk(game, 100, 600);
		KeyListenScene floor1 = next(game, floor0);
		assertEquals(1, GameDriver.prefs().getInt("floor", -1));
		assertEquals(1800 - 80 - 60, floor1.pd.ms.nowx, 0.1);
		walk(game, 700, 1000);
		KeyListenScene back = next(game, floor1);
		assertTrue(back instanceof AreaScene);
		assertEquals(0, GameDriver.prefs().getInt("floor", -1));
		assertEquals(60, GameDriver.prefs().getFloat("ms_nowx", 0), 0.1);
		// Walking right from floor 0 for long enough leaves the area. It saves area 1000 and
		// leaves progress at 0.
		walk(game, 700, 9000);
		game.await(MapScene.class);
		assertEquals(1000, GameDriver.prefs().getInt("area", -1));
		assertEquals(0, GameDriver.prefs().getInt("progress", -1));
	}

	@Test
	public void clearingTheLastFloorOpensTheNextAreaButNeverLowersProgress() {
		int[][] cases = { { 0, 2, 0, 1 }, { 0, 2, 2, 2 } }; // area, last floor, progress before, after
		// Each case relaunches from fresh preferences. Progress 0 becomes 1 after area 0 is
		// cleared, but progress 2 stays 2. The cave marker is shown only when progress is at least
		// 2.
		for (int[] c : cases) {
			area(c[0], c[1], 10).putInt("progress", c[2]).commit();
			GameDriver game = start();
			walk(game, 100, 600);
			MapScene map = game.await(MapScene.class);
			assertEquals(c[3], GameDriver.prefs().getInt("progress", -1));
			assertTrue(GameDriver.<Sprite>field(map, "map_river").isVisible());
			assertEquals(c[3] >= 2, GameDriver.<Sprite>field(map, "map_cave").isVisible());
		}
	}
}
