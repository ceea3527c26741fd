package isy.ogn.memol.mld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start command (mvn -q test -Dtest=GameLauncher): launches the game on an 800x480 landscape
 * screen, lets it run a few seconds of game time and prints the running scene and its texts.
 * Run with -Dseconds=N for longer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameLauncher {

	@Test
	public void start() {
		GameDriver game = GameDriver.launch();
		// Reads the system property "seconds". If it is missing or not a number, three seconds are
		// used.
		game.advance(1000L * Integer.getInteger("seconds", 3));
		System.out.println("Running scene: " + game.scene().getClass().getSimpleName());
		// Indents the continuation lines of multi-line texts under their first line.
		for (String s : game.texts()) System.out.println("  " + s.replace("\n", "\n  "));
	}
}
