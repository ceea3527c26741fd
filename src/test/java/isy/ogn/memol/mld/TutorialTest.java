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
public class TutorialTest {

	/** Turns n event pages: a tap each time the skip mark has had time to show. */
	static void pages(GameDriver g, int n) {
		for (int i = 0; i < n; i++) {
			g.advance(400);
			g.touch(MotionEvent.ACTION_DOWN, 400, 240);
			g.touch(MotionEvent.ACTION_UP, 400, 240);
		}
	}

	/** Holds the left (x 100) or right (x 700) side of the screen for ms. */
	private static void walk(GameDriver g, float x, long ms) {
		g.touch(MotionEvent.ACTION_DOWN, x, 300);
		g.advance(ms);
		g.touch(MotionEvent.ACTION_UP, x, 300);
	}

	private static float memolX(GameDriver g) {
		return GameDriver.<Sprite>field(g.scene(), "sp_memol").getX();
	}

	@Test
	public void eventPagesWalkingTheRightEndRailAndTheStatusStrip() {
		// No tutop is put, so the tutorial starts at step 0.
		GameDriver.prefs().edit().putBoolean("onGame", true).putInt("area", 100).commit();
		GameDriver g = GameDriver.launch();
		g.await(TutorialScene.class);
		g.advance(5000); // memol drops in, then step 0's pages open
		assertTrue(g.allText().contains("ようこそ。"));
		pages(g, 3);
		// Step 0's three pages end that step and save step 1.
		assertEquals(1, GameDriver.prefs().getInt("tutop", 0));
		// The status strip is not shown before step 1's pages.
		assertFalse(g.allText().contains("40/50"));

		walk(g, 700, 1200); // past the right end of the 3000 px floor
		assertTrue(memolX(g) > 3000);
		assertTrue(g.allText().contains("そちらへは今は進めません。"));
		float err = memolX(g);
		pages(g, 1);
		g.advance(1200);
		// After the message page, memol is pushed 120 px back to the left over 1.2 s.
		assertEquals(err - 120, memolX(g), 0.5f);

		walk(g, 100, 3500); // step 1 stops memol at x 2400
		assertEquals(2400, memolX(g), 0.5f);
		assertTrue(g.allText().contains("上手に歩けました。"));
		pages(g, 2); // "VIT・ENG・POW are shown now": the strip appears with step 0's vit 40
		assertTrue(g.allText().contains("画面の上にVIT・ENG・POWが出ました。"));
		assertTrue(g.allText().contains("40/50"));
		pages(g, 5);
		assertEquals(2, GameDriver.prefs().getInt("tutop", 0));
	}

	@Test
	public void inspectCheckAndEatItemZeroThenPickAnother() {
		// Memol at 1900 starts between item 0 at 1800 and item 1 at 1300.
		GameDriver.prefs().edit().putBoolean("onGame", true).putInt("area", 100).putInt("tutop", 3).putInt("ms_vit", 40)
				.putFloat("ms_nowx", 1900).putBoolean("fic_flag0", true).putInt("fic_x0", 1800)
				.putBoolean("fic_flag1", true).putInt("fic_x1", 1300).commit();
		SharedPreferences sp = GameDriver.prefs();
		GameDriver g = GameDriver.launch();
		TutorialScene t = g.await(TutorialScene.class);
		g.advance(1700);
		walk(g, 100, 1000); // step 3 allows no further left than 1750
		assertTrue(g.allText().contains("そちらへは今は進めません。"));
		pages(g, 1);
		g.advance(1200);
		// 1750 + 120 = 1870, the same 120 px push-back as at the right end.
		assertEquals(1870, memolX(g), 0.5f);

		walk(g, 100, 450); // back over the item at 1800
		Sprite look = GameDriver.field(t, "bt_siraberu");
		g.tap(look);
		assertTrue(g.allText().contains("新しいアイテムを見つけました。"));
		// LOOK alone marks item 0 as found in the zukan.
		assertTrue(sp.getBoolean("zukan_item0", false));
		pages(g, 3);
		assertEquals(4, sp.getInt("tutop", 0));

		BTsprite[] picks = GameDriver.field(t, "bt_picks");
		g.tap(picks[0]); // step 4 wants CHECK, not PICK
		assertTrue(g.allText().contains("今はCHECKを押して調べてみましょう。"));
		pages(g, 1);
		g.tap(picks[1]);
		g.advance(600);
		assertTrue(g.allText().contains("ここではアイテムを詳しく調べられます。"));
		pages(g, 3);
		assertEquals(5, sp.getInt("tutop", 0));

		BTsprite[] checks = GameDriver.field(GameDriver.field(t, "checkItemClass"), "bt_checks");
		g.tap(checks[1]); // step 5 wants EAT, not BEAT
		assertTrue(g.allText().contains("今はEATを押して食べてみましょう。"));
		pages(g, 1);
		g.tap(checks[0]);
		assertTrue(g.allText().contains("VITが10回復した。"));
		assertTrue(g.allText().contains("50/50"));
		// 40 + 10 = 50, and the new VIT is saved at once.
		assertEquals(50, sp.getInt("ms_vit", 0));
		// The default is true, so this passes only if the eaten item's flag was written false.
		assertFalse(sp.getBoolean("fic_flag0", true));
		g.advance(1100);
		pages(g, 8); // step 5's pages name item 0 for the player
		assertTrue(g.allText().contains("薬草的な植物"));
		g.tap(checks[4]);
		g.advance(500);

		g.touch(MotionEvent.ACTION_DOWN, 100, 300);
		// Hold left until LOOK shows over item 1, for at most 300 × 16 ms = 4.8 s.
		for (int i = 0; i < 300 && !look.isVisible(); i++) g.advance(16);
		g.touch(MotionEvent.ACTION_UP, 100, 300);
		g.tap(look);
		g.tap(picks[0]);
		assertTrue(g.allText().contains("薬草的な植物を拾った。"));
		// Slot 0 holds item 0, and the default of -1 tells an empty read apart from it.
		assertEquals(0, sp.getInt("pocketItem0", -1));
		assertFalse(sp.getBoolean("fic_flag1", true));
	}
}
