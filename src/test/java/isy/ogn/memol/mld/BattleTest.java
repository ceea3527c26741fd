/*
 * Tests fighting from the field: inspecting a monster, leaving, fighting, item use by eating,
 * beating or throwing, attacking, losing, the escape cost, poison and stun. The helpers place
 * memol and a monster together at x 400 in the forest, then drive the battle by tapping buttons
 * read from scene fields. After each step they advance game time by fixed amounts so messages and
 * animations finish.
 */
package isy.ogn.memol.mld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.MotionEvent;

import java.util.Arrays;

import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Monsters on the field and the battle they lead to. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class BattleTest {
	/**
	 * These are indices into bt_battles (battle commands) and bt_checks (what to do with a chosen
	 * item).
	 */
	private static final int ATTACK = 0, ITEMS = 1, MEMO = 2, ESCAPE = 3;
	private static final int EAT = 0, BEAT = 1, THROW = 2;

	/** Forest floor 0 with memol at x 400 and a monster (number 0 unless set) right in front. */
	private static SharedPreferences.Editor prep(int... pocket) {
		// Puts memol and field monster slot 0 both at x 400 and marks the monster present. The
		// given pocket item ids fill pocketItem0, pocketItem1 and so on, in order.
		SharedPreferences.Editor e = GameDriver.prefs().edit().putBoolean("onGame", true).putInt("tutop", 11)
				.putInt("area", 0).putFloat("ms_nowx", 400).putFloat("fmc_x0", 400).putBoolean("fmc_flag0", true);
		for (int i = 0; i < pocket.length; i++) e.putInt("pocketItem" + i, pocket[i]);
		return e;
	}

	private static GameDriver launch(SharedPreferences.Editor e) {
		e.commit();
		GameDriver g = GameDriver.launch();
		g.advance(700);
		return g;
	}

	private static void fight(GameDriver g) {
		// Inspecting first is required, because the vs buttons come from it. bt_vs[0] starts the
		// fight, and bt_vs[1] leaves, as the first test shows.
		g.tap(GameDriver.field(g.scene(), "bt_siraberu"));
		g.tap(button(g.scene(), "bt_vs", 0));
		g.await(BattleScene.class);
		g.advance(700);
	}

	private static Sprite button(Object o, String name, int i) {
		return GameDriver.<BTsprite[]>field(o, name)[i];
	}

	private static void command(GameDriver g, int i) {
		g.tap(button(g.scene(), "bt_battles", i));
	}

	/** Opens the items, picks a pocket slot and eats, beats or throws it. */
	private static void use(GameDriver g, int slot, int action) {
		command(g, ITEMS);
		// The pocket slot is picked on the items panel (imc). The 300 ms wait lets the action menu
		// (cic) appear before one of its buttons is tapped.
		g.tap(button(GameDriver.field(g.scene(), "imc"), "bt_oneitem", slot));
		g.advance(300);
		g.tap(button(GameDriver.field(g.scene(), "cic"), "bt_checks", action));
		g.advance(1300);
	}

	/** Taps the message window on to the next step. */
	private static void next(GameDriver g) {
		// A down and up at the screen centre advances the message, then 1.3 s lets the next step
		// play out.
		g.touch(MotionEvent.ACTION_DOWN, 400, 240);
		g.touch(MotionEvent.ACTION_UP, 400, 240);
		g.advance(1300);
	}

	private static BattleStatusClass memol(GameDriver g) {
		return GameDriver.field(g.scene(), "bsc_memol");
	}

	private static boolean shown(GameDriver g, String sprite) {
		return GameDriver.<Sprite>field(g.scene(), sprite).isVisible();
	}

	@Test
	public void inspectLeaveFightThrowWinDropAndBackInTheArea() {
		GameDriver g = launch(prep(25)); // item 25 thrown in battle: damage atk + 10 = 20, monster 0 has 20 HP
		g.tap(GameDriver.field(g.scene(), "bt_siraberu"));
		// The first inspection both shows the discovery message and saves zukan_monster0.
		assertTrue(g.allText().contains("新しい生物を発見しました。"));
		assertTrue(GameDriver.prefs().getBoolean("zukan_monster0", false));
		g.tap(button(g.scene(), "bt_vs", 1));
		// After inspection, the monster's name is no longer shown as ？？？.
		assertFalse(g.texts().contains("？？？"));
		fight(g);
		use(g, 0, THROW);
		assertTrue(g.allText().contains("投げつけた。"));
		next(g);
		assertTrue(g.allText().contains("やっつけた！"));
		next(g);
		assertTrue(g.allText().contains("何かを落としていった。"));
		next(g);
		g.await(AreaScene.class);
		SharedPreferences p = GameDriver.prefs();
		// Winning removes the field monster, places a drop at the battle's x 400 with one of three
		// item ids, and uses up the thrown item. ENG ends saved at 28.
		assertFalse(p.getBoolean("fmc_flag0", true));
		assertTrue(p.getBoolean("fic_flag0", false));
		assertTrue(Arrays.asList(15, 23, 31).contains(p.getInt("fic_num0", 0)));
		assertEquals(400, p.getInt("fic_x0", 0));
		assertEquals(-1, p.getInt("pocketItem0", 0));
		assertEquals(28, p.getInt("ms_eng", 0));
	}

	@Test
	public void attackThenLosingEmptiesThePocketAndSendsThePlayerHome() {
		GameDriver g = launch(prep(0, 3).putInt("fmc_num0", 27).putInt("ms_vit", 5)); // 150 HP, atk 14
		fight(g);
		command(g, ATTACK);
		g.advance(500);
		assertTrue(g.allText().contains("攻撃した！"));
		// The attack deals at least 7 damage to the monster's 150 HP.
		assertTrue(GameDriver.<BattleStatusClass>field(g.scene(), "bsc_enemy").HP <= 150 - 7);
		next(g); // the monster strikes back for at least 9
		next(g);
		assertTrue(g.allText().contains("戦闘不能になった…"));
		next(g);
		g.await(HomeScene.class);
		SharedPreferences p = GameDriver.prefs();
		assertEquals(-1, p.getInt("pocketItem0", 0));
		assertEquals(-1, p.getInt("pocketItem1", 0));
		// Losing saves VIT 0 and empties the pocket, the same as collapsing while walking.
		assertEquals(0, p.getInt("ms_vit", 1));
	}

	@Test
	public void escapeNeedsFiveOfTheBattlesOwnEng() {
		GameDriver g = launch(prep(4, 1).putInt("ms_eng", 5)); // 4: beat does nothing; 1: eat E5
		fight(g);
		use(g, 0, BEAT); // costs 1 ENG in battle: 4 left
		assertTrue(g.allText().contains("叩いてみたが何も起こらなかった。"));
		next(g);
		next(g);
		command(g, ESCAPE);
		assertTrue(g.allText().contains("ENGが足りないので逃げられない！"));
		// Answering the refusal returns to the command menu without escaping.
		g.tap(GameDriver.field(g.scene(), "bt_yes"));
		assertTrue(g.allText().contains("何をする？"));

		command(g, MEMO);
		// The memo command opens name entry. The typed name appears on screen, and bt_batsu closes
		// it.
		g.tap(GameDriver.field(g.scene(), "bt_name"));
		g.enterText("スライム");
		assertTrue(g.texts().contains("スライム"));
		g.tap(GameDriver.field(g.scene(), "bt_batsu"));

		use(g, 1, EAT); // ENG 4 + 5 = 9
		assertTrue(g.allText().contains("？？？を食べた。"));
		next(g);
		next(g);
		command(g, ESCAPE);
		// With 9 ENG, the escape prompt offers to spend 5. Back in the area, 9 − 5 = 4 ENG is
		// shown.
		assertTrue(g.allText().contains("ENGを5消費して逃げる？"));
		g.tap(GameDriver.field(g.scene(), "bt_yes"));
		g.await(AreaScene.class);
		g.advance(700);
		assertTrue(g.texts().contains("4/30"));
	}

	@Test
	public void poisonTicksOncePerTurnAndAStunnedMonsterLosesItsTurn() {
		// 12: eat D1 (poisons memol); 18: beat F1 (stuns the monster)
		GameDriver g = launch(prep(12, 18).putInt("ms_vit", 100).putInt("ms_vitBaseMax", 100));
		fight(g);
		use(g, 0, EAT);
		// Eating item 12 shows memol's poison sprite.
		assertTrue(shown(g, "spM_poison"));
		next(g); // the monster's turn
		int hp = memol(g).HP;
		next(g);
		assertTrue(g.allText().contains("毒が回ってきた。"));
		// Poison takes 6% of the 100 maximum, which is 6 HP. It is applied after the monster's
		// turn, once per turn.
		assertEquals(hp - (int) (100 * 0.06f), memol(g).HP);
		next(g);
		assertTrue(g.allText().contains("何をする？"));

		use(g, 0, BEAT);
		// Beating item 18 shows the monster's stun sprite. On the monster's next turn it does
		// nothing, and memol's HP stays the same.
		assertTrue(shown(g, "spE_kizetu"));
		hp = memol(g).HP;
		next(g);
		assertTrue(g.allText().contains("動ける状態ではないようだ。"));
		assertEquals(hp, memol(g).HP);
	}
}
