/*
 * Checks that progress saved in shared preferences survives a relaunch, covering the area, the
 * sp_memol sprite's x, the fmc and fic slots and two counters. It also checks that pausing and
 * resuming the controller stops and restarts the background music.
 */
package isy.ogn.memol.mld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SaveResumeTest {

	@Test
	public void theAreaEnteredFromTheMapIsTheOneARelaunchContinues() {
		// These seeded values make the launch open on MapScene, with mtp 33 and intadc 3 as
		// counters whose values must come back unchanged.
		GameDriver.prefs().edit().putBoolean("onGame", true).putInt("tutop", 11).putInt("area", 1000)
				.putInt("mtp", 33).putInt("intadc", 3).commit();
		GameDriver first = GameDriver.launch();
		MapScene map = first.await(MapScene.class);
		first.advance(700);
		first.tap(GameDriver.<Sprite>field(map, "map_forest"));
		first.await(AreaScene.class);
		// The first launch's player data is kept so the relaunch's freshly loaded data can be
		// compared against it.
		PlayerData was = first.activity.pd;

		GameDriver again = GameDriver.launch();
		AreaScene area = again.await(AreaScene.class);
		PlayerData pd = again.activity.pd;
		// Tapping map_forest moved play to area 0, so the relaunch must reopen that area rather
		// than the seeded 1000.
		assertEquals(0, pd.area);
		assertEquals(was.ms.nowx, GameDriver.<Sprite>field(area, "sp_memol").getX(), 0);
		for (int i = 0; i < pd.fmc.length; i++) {
			assertEquals(was.fmc[i].flag, pd.fmc[i].flag);
			assertEquals(was.fmc[i].num, pd.fmc[i].num);
			assertEquals(was.fmc[i].x, pd.fmc[i].x, 0);
			assertEquals(was.fic[i].flag, pd.fic[i].flag);
			assertEquals(was.fic[i].x, pd.fic[i].x);
		}
		// Both counters must survive the relaunch and the separate load_zukan call below.
		assertEquals(33, pd.mtp);
		assertEquals(3, pd.intadc);
		// load_all reads the zukan record before the counter; that read must use the counter's own key too
		SPUtil.getInstance(again.activity).load_zukan(pd);
		assertEquals(3, pd.intadc);
	}

	@Test
	public void pauseStopsTheMusicAndResumePlaysItAgain() {
		GameDriver.prefs().edit().putBoolean("onGame", true).putInt("tutop", 11).putInt("area", -1).commit();
		GameDriver game = GameDriver.launch();
		game.await(HomeScene.class);
		// Reaching HomeScene starts the shared bgm track, so pause and resume can be checked
		// against a playing track.
		assertTrue(KeyListenScene.bgm.isPlaying());
		game.controller.pause();
		assertFalse(KeyListenScene.bgm.isPlaying());
		game.controller.resume();
		assertTrue(KeyListenScene.bgm.isPlaying());
	}
}
