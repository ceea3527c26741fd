/*
 * Tests the map scene: the tutorial lock on the forest, entering each of four areas from a freshly
 * launched map, and keeping spawns on later floors inside those floors. The helper saves area
 * 1000, which opens the map, with the given tutop and progress. It then waits for MapScene and
 * lets it settle for 700 ms.
 */
package isy.ogn.memol.mld;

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
public class MapTest {

	private static GameDriver map(int tutop, int progress) {
		GameDriver.prefs().edit().clear().putBoolean("onGame", true).putInt("area", 1000)
				.putInt("tutop", tutop).putInt("progress", progress).commit();
		GameDriver game = GameDriver.launch();
		game.await(MapScene.class);
		game.advance(700);
		return game;
	}

	@Test
	public void afterTutorialEventNineHomeOpensButTheForestIsRefusedWithItsMessage() {
		// Progress 3 is what the later tests use to reach all four areas.
		GameDriver game = map(10, 0);
		MapScene map = (MapScene) game.scene();
		game.tap(GameDriver.<Sprite>field(map, "map_forest"));
		game.advance(400);
		assertTrue(game.allText().contains("先にHOMEを押して家に帰りましょう。"));
		// A tap at (400, 400) closes the message and leaves the same map scene running.
		game.touch(MotionEvent.ACTION_DOWN, 400, 400);
		game.touch(MotionEvent.ACTION_UP, 400, 400);
		assertFalse(game.allText().contains("先にHOME"));
		assertTrue(game.scene() == map);
		game.tap(GameDriver.<Sprite>field(map, "map_home"));
		game.await(HomeScene.class);
	}

	@Test
	public void eachUnlockedAreaOpensOnAFreshlyPlacedFieldAndBackQuits() {
		GameDriver game = map(11, 3);
		// Back on the map finishes the activity and saves onGame false, so each iteration below
		// writes onGame true again before relaunching.
		game.back();
		assertTrue(game.activity.isFinishing());
		assertFalse(GameDriver.prefs().getBoolean("onGame", true));
		String[] buttons = { "map_forest", "map_river", "map_cave", "map_iseki" };
		// Number of floors in the forest, river, cave and ruins areas, in button order.
		int[] floors = { 3, 5, 6, 8 };
		for (int a = 0; a < 4; a++) {
			// Field item 59 is planted on floor 9 beforehand; its cleared flag after entering
			// shows the field is placed afresh.
			GameDriver.prefs().edit().putBoolean("onGame", true).putInt("area", 1000)
					.putBoolean("fic_flag59", true).putInt("fic_onFloor59", 9).commit();
			game = GameDriver.launch();
			game.advance(700);
			game.tap(GameDriver.<Sprite>field(game.scene(), buttons[a]));
			game.await(AreaScene.class);
			SharedPreferences p = GameDriver.prefs();
			assertEquals(a, p.getInt("area", -9));
			assertEquals(0, p.getInt("floor", -9));
			// Memol starts at 1460, 140 short of 1600.
			assertEquals(1600 - 140, p.getFloat("ms_nowx", 0), 0.1);
			assertFalse(p.getBoolean("fic_flag59", true));
			// Every floor of the area must hold at least one live monster among the 60 monster
			// slots.
			for (int f = 0; f < floors[a]; f++) {
				boolean monster = false;
				for (int i = 0; i < 60; i++)
					monster |= p.getBoolean("fmc_flag" + i, false) && p.getInt("fmc_onFloor" + i, -1) == f;
				assertTrue("a monster on floor " + f + " of area " + a, monster);
			}
		}
	}

	@Test
	public void spawnsOnALaterFloorNarrowerThanTheFirstStayWithinThatFloor() {
		GameDriver game = map(11, 3);
		MapScene map = (MapScene) game.scene();
		GameData gd = map.gd;
		PlayerData pd = map.pd;
		for (int a = 0; a < 4; a++) {
			gd.ad = new AreaData(a, game.activity);
			// Floor 0 is made very wide and later floors 1000 wide, so a spawn placed with floor
			// 0's width on a later floor would land past 1000.
			gd.ad.fd[0].width = 100000;
			for (int f = 1; f < gd.ad.floorMax; f++) gd.ad.fd[f].width = 1000;
			// Each set method places area a's items and monsters using the widths just set.
			if (a == 0) map.setForest();
			else if (a == 1) map.setRiver();
			else if (a == 2) map.setCave();
			else map.setIseki();
			for (int i = 0; i < 60; i++) {
				if (pd.fic[i].flag && pd.fic[i].onFloor > 0) assertTrue("item x " + pd.fic[i].x, pd.fic[i].x < 1000);
				if (pd.fmc[i].flag && pd.fmc[i].onFloor > 0) assertTrue("monster x " + pd.fmc[i].x, pd.fmc[i].x < 1000);
			}
		}
	}
}
