/*
 * Checks texture atlas lifetime. atlases gathers the texture of every sprite on the running scene
 * and its HUD, and loaded counts those in hardware. Going from home to the picture book, back, to
 * the map and into the forest must unload every atlas of the scene left and load every one of the
 * next. Pausing and resuming keeps them, and finishing the activity releases them.
 */
package isy.ogn.memol.mld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.ITexture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ResourceTest {
	private GameDriver game;

	/** The atlases behind the running scene's sprites, on the scene and its HUD. */
	private List<ITexture> atlases() {
		List<ITexture> out = new ArrayList<ITexture>();
		collect(game.scene(), out);
		collect(game.scene().myhud, out);
		// More than three sprites keeps an empty scene from making the counts trivially equal.
		assertTrue(out.size() > 3);
		return out;
	}

	private static void collect(Entity e, List<ITexture> out) {
		for (int i = 0; i < e.getChildCount(); i++) {
			IEntity c = e.getChildByIndex(i);
			// An atlas shared by several sprites is listed once per sprite; the counts compare
			// against the list size, so duplicates match.
			if (c instanceof Sprite) out.add(((Sprite) c).getTextureRegion().getTexture());
			if (c instanceof Entity) collect((Entity) c, out);
		}
	}

	private static int loaded(List<ITexture> atlases) {
		int n = 0;
		for (ITexture t : atlases) if (t.isLoadedToHardware()) n++;
		return n;
	}

	private void home() {
		GameDriver.prefs().edit().putBoolean("onGame", true).putInt("tutop", 11).putInt("area", -1).commit();
		game = GameDriver.launch();
		game.await(HomeScene.class);
		game.advance(700);
	}

	@Test
	public void eachSceneSwitchReleasesTheLastScenesAtlasesAndLoadsTheNextOnes() {
		home();
		String[] buttons = { "bt_zukan", "bt_zback", "bt_out", "map_forest" };
		Class<?>[] next = { ZukanScene.class, HomeScene.class, MapScene.class, AreaScene.class };
		for (int i = 0; i < buttons.length; i++) {
			List<ITexture> before = atlases();
			assertEquals(before.size(), loaded(before));
			game.tap(GameDriver.<Sprite>field(game.scene(), buttons[i]));
			game.await(next[i].asSubclass(KeyListenScene.class));
			game.advance(700);
			// Zero means every atlas of the scene left was released once the next scene had run
			// 700 ms.
			assertEquals(0, loaded(before));
			List<ITexture> after = atlases();
			assertEquals(after.size(), loaded(after));
		}
	}

	@Test
	public void pauseKeepsTheRunningScenesAtlasesAndOnlyFinishingReleasesThem() {
		home();
		List<ITexture> atlases = atlases();
		game.controller.pause();
		game.controller.resume();
		game.advance(100);
		assertEquals(atlases.size(), loaded(atlases));
		game.back(); // home's back key finishes the game
		assertTrue(game.activity.isFinishing());
		game.controller.pause();
		// Releasing happens on the pause that follows finishing, not at the back key itself.
		assertEquals(0, loaded(atlases));
	}
}
