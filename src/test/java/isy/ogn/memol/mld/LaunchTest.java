/*
 * Checks which scene a launch opens: a fresh install shows the title and sets onGame, and a save's
 * area picks the scene, with 100, -1, 1000 and 0 opening the tutorial, home, map and area scenes.
 */
package isy.ogn.memol.mld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LaunchTest {

	@Test
	public void freshInstallOpensTheTitleAndMarksAGameStarted() {
		GameDriver game = GameDriver.launch();
		assertTrue(game.scene() instanceof TitleScene);
		assertTrue(GameDriver.prefs().getBoolean("onGame", false));
	}

	@Test
	public void savedGameOpensTheSceneItsAreaNames() {
		int[] areas = { 100, -1, 1000, 0 };
		Class<?>[] scenes = { TutorialScene.class, HomeScene.class, MapScene.class, AreaScene.class };
		for (int i = 0; i < areas.length; i++) {
			// clear() before each launch leaves the area as the only difference between the saves.
			GameDriver.prefs().edit().clear().putBoolean("onGame", true).putInt("tutop", 11).putInt("area", areas[i]).commit();
			assertEquals(scenes[i], GameDriver.launch().scene().getClass());
		}
	}
}
