/*
 * Plays the tutorial step 7 battle from seeded preferences. fight() places the player next to
 * monster 1 with two pocket items and opens TutoBattleScene at its action prompt. The tests cover
 * naming the monster and attacking until it falls, throwing items with poison on both sides, and
 * losing, which returns home and resumes the tutorial at step 8. step and throwFirstItem advance
 * the clock after each tap so that animations and texts have played before assertions read them.
 */
package isy.ogn.memol.mld;

import static org.junit.Assert.assertEquals;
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
public class TutoBattleTest {

	/** Tutorial step 7 next to monster 1, items 21 and 11 in the pocket: LOOK, FIGHT, the battle's pages. */
	private static GameDriver fight() {
		// ms_nowx 790 puts the player next to fmc slot 0 at x 800, which holds monster 1, so LOOK
		// finds it. The pocket holds item 21 first and item 11 second.
		GameDriver.prefs().edit().putBoolean("onGame", true).putInt("area", 100).putInt("tutop", 7)
				.putFloat("ms_nowx", 790).putBoolean("fmc_flag0", true).putFloat("fmc_x0", 800).putInt("fmc_num0", 1)
				.putInt("pocketItem0", 21).putInt("pocketItem1", 11).commit();
		GameDriver g = GameDriver.launch();
		TutorialScene t = g.await(TutorialScene.class);
		g.advance(1700);
		g.tap(GameDriver.<Sprite>field(t, "bt_siraberu"));
		g.tap(GameDriver.<Sprite[]>field(t, "bt_vs")[0]);
		g.await(TutoBattleScene.class);
		g.advance(1200);
		assertTrue(g.allText().contains("戦いが始まりました。"));
		// Five event pages lead from the opening message to the "What will you do?" prompt.
		TutorialTest.pages(g, 5);
		assertTrue(g.allText().contains("何をする？"));
		return g;
	}

	/** Taps the screen (the next step when the skip mark shows) and lets it play for 0.7 s. */
	private static String step(GameDriver g) {
		// A down and an up form one tap; the engine queues touches, so they reach the scene only
		// on an update during advance.
		g.touch(MotionEvent.ACTION_DOWN, 400, 240);
		g.touch(MotionEvent.ACTION_UP, 400, 240);
		g.advance(700);
		return g.allText();
	}

	/** ITEM, the pocket's first slot, THROW; lets the throw play for 1.3 s. */
	private static void throwFirstItem(GameDriver g) {
		TutoBattleScene b = (TutoBattleScene) g.scene();
		g.tap(GameDriver.<Sprite[]>field(b, "bt_battles")[1]);
		// bt_oneitem belongs to the item list held in imc, and index 0 is the pocket's first slot.
		g.tap(GameDriver.<Sprite[]>field(GameDriver.field(b, "imc"), "bt_oneitem")[0]);
		g.advance(300);
		// Index 2 of the check panel's buttons is THROW; 1.3 s lets the throw and its message
		// play.
		g.tap(GameDriver.<Sprite[]>field(GameDriver.field(b, "checkItemClass"), "bt_checks")[2]);
		g.advance(1300);
	}

	@Test
	public void nameTheMonsterAttackToTheWinAndFindTheDrop() {
		GameDriver g = fight();
		TutoBattleScene b = (TutoBattleScene) g.scene();
		Sprite[] bts = GameDriver.field(b, "bt_battles");
		// bts[2] opens the monster's page, where an unnamed monster shows as ??? with an unknown
		// description.
		g.tap(bts[2]);
		assertTrue(g.allText().contains("？？？\n不明"));
		g.tap(GameDriver.<Sprite>field(b, "bt_name"));
		g.enterText("ツノウサギ");
		assertTrue(g.allText().contains("ツノウサギ\n不明"));
		g.tap(GameDriver.<Sprite>field(b, "bt_batsu"));

		StringBuilder seen = new StringBuilder();
		// At most 40 rounds while the battle scene lasts: at the prompt it taps bts[0] to attack,
		// otherwise it taps through the next message. Every text seen is collected because
		// messages are replaced before the loop ends.
		for (int i = 0; i < 40 && g.scene() == b; i++) {
			seen.append(g.allText());
			if (g.allText().contains("何をする？")) {
				g.tap(bts[0]);
				g.advance(700);
			} else {
				step(g);
			}
		}
		assertTrue(seen.toString().contains("ツノウサギを\nやっつけた！"));
		assertTrue(seen.toString().contains("ツノウサギは\n何かを落としていった。"));

		// Winning returns to TutorialScene; the 2 s wait lets its victory page open.
		TutorialScene t = g.await(TutorialScene.class);
		g.advance(2000);
		assertTrue(g.allText().contains("勝ちました。"));
		Sprite[] items = GameDriver.field(t, "item");
		assertEquals(1, items.length);
		// The single dropped item appears at the seeded x 790.
		assertEquals(790, items[0].getX(), 0.5f);
		assertTrue(items[0].isVisible());
		SharedPreferences sp = GameDriver.prefs();
		// The win is saved as tutop 8, with drop 16 in fic slot 0, monster slot 0 cleared and the
		// entered name stored under monster 1's key.
		assertEquals(8, sp.getInt("tutop", 0));
		assertEquals(16, sp.getInt("fic_num0", 0)); // monster 1's first drop
		assertTrue(sp.getBoolean("fic_flag0", false));
		assertTrue(!sp.getBoolean("fmc_flag0", true));
		assertEquals("ツノウサギ", sp.getString("mmd_name1", ""));
	}

	/** A throw without battle effect (item 21) and poison ticks on both sides must bring back the skip mark. */
	@Test
	public void skipMarkReturnsAfterAnEffectlessThrowAndPoisonTicks() {
		GameDriver g = fight();
		TutoBattleScene b = (TutoBattleScene) g.scene();
		// The player is poisoned before the first throw, so its poison tick follows the monster's
		// attack.
		GameDriver.<BattleStatusClass>field(b, "bsc_memol").poison = true;

		throwFirstItem(g);
		assertTrue(g.allText().contains("？？？を\n投げつけた。"));
		assertTrue(step(g).contains("？？？の\n攻撃！"));
		assertTrue(step(g).contains("毒が回ってきた。"));
		assertTrue(step(g).contains("何をする？"));

		throwFirstItem(g); // item 11, packed to the front, poisons the monster
		// Item 11 poisons the monster, so its tick now comes before its attack.
		assertTrue(step(g).contains("？？？に\n毒が回ってきたようだ。"));
		assertTrue(step(g).contains("？？？の\n攻撃！"));
	}
	/** Thrown down to no HP: home, where out leads back to the tutorial's step 8 and on to the map and home. */
	@Test
	public void aLostBattleGoesHomeWhereOutResumesTheTutorial() {
		// VIT 3 and ENG 0 are seeded before fight() so that the battle ends in the player's defeat
		// within the 20 steps below.
		GameDriver.prefs().edit().putInt("ms_vit", 3).putInt("ms_eng", 0).commit();
		GameDriver g = fight();
		TutoBattleScene b = (TutoBattleScene) g.scene();
		throwFirstItem(g);
		StringBuilder seen = new StringBuilder(g.allText());
		for (int i = 0; i < 20 && g.scene() == b; i++) seen.append(step(g));
		assertTrue(seen.toString().contains("投げつけた。") && seen.toString().contains("戦闘不能になった"));

		HomeScene h = g.await(HomeScene.class);
		// The defeat still saves tutorial step 8.
		assertEquals(8, GameDriver.prefs().getInt("tutop", 0));
		g.advance(700);
		g.tap(GameDriver.<Sprite>field(h, "bt_rest"));
		g.tap(GameDriver.<Sprite>field(h, "bt_out"));
		g.await(TutorialScene.class);
		g.advance(2000);
		TutorialTest.pages(g, 10);
		// Holding the left side walks out of the area until MapScene opens, and the finger is
		// lifted only after the scene has changed.
		g.touch(MotionEvent.ACTION_DOWN, 100, 300);
		MapScene m = g.await(MapScene.class);
		g.touch(MotionEvent.ACTION_UP, 100, 300);
		g.advance(1000);
		TutorialTest.pages(g, 10);
		Sprite home = GameDriver.field(m, "map_home");
		// map_home must be fully opaque before it is tapped.
		assertEquals(1, home.getAlpha(), 0);
		g.tap(home);
		g.await(HomeScene.class);
		g.advance(700);
		assertTrue(g.allText().contains("ここはあなたの家です。"));
	}
}
