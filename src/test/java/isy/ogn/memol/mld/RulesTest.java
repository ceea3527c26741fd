/*
 * Checks game rules directly on the objects the launched activity builds. It covers parsing effect
 * strings into three coded effects for eating, beating and throwing, status from equipped items
 * and the ended bonus, and battle HP and ENG limits. It also covers touch hit tests under a moved
 * camera, pocket and storage slot filling and packing, and saving a bitmap to local storage. Most
 * tests launch only to get the activity's GameData and PlayerData, then call methods and compare
 * fields.
 */
package isy.ogn.memol.mld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Arrays;

import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RulesTest {

	/**
	 * Joins the code and value arrays so a whole parse is checked by one assertion.
	 */
	private static String of(int[] kouka, int[] value) {
		return Arrays.toString(kouka) + Arrays.toString(value);
	}

	private static final String NONE = "[-1, -1, -1]";

	@Test
	public void effectStringsParseToAtMostThreeCodedEffects() {
		GameData gd = GameDriver.launch().activity.gd;
		EatManageClass e = gd.emc;
		// Each letter with a signed number is one effect: W120, G-3 and D7 give codes 3, 5 and 6
		// with values 120, -3 and 7.
		e.checkAlls("W120G-3D7");
		assertEquals("[3, 5, 6][120, -3, 7]", of(e.kouka, e.value));
		e.checkAlls(gd.ibd[15].eat_kouka); // V15E5: the slot left over is cleared
		assertEquals("[0, 1, -1][15, 5, -1]", of(e.kouka, e.value));
		// Only three effects are kept; the fourth, E9, is dropped.
		e.checkAlls("P2S40V1E9");
		assertEquals("[2, 4, 0][2, 40, 1]", of(e.kouka, e.value));
		// "-1" stands for no effect, so all three codes become -1.
		e.checkAlls("-1");
		assertEquals(NONE, Arrays.toString(e.kouka));

		BeatManageClass b = gd.bmc;
		// In beat strings R, P and E take codes 3, 2 and 1.
		b.checkAlls("R12P-2E3");
		assertEquals("[3, 2, 1][12, -2, 3]", of(b.kouka, b.value));
		b.checkAlls(gd.ibd[2].beat_kouka); // P1
		assertEquals("[2, -1, -1][1, -1, -1]", of(b.kouka, b.value));
		b.checkAlls("-1");
		assertEquals(NONE, Arrays.toString(b.kouka));
		// Battle parsing uses its own codes, L, F and S giving 2, 3 and 4, and again drops the
		// fourth effect.
		b.checkAlls_battle("L3F10S1V2");
		assertEquals("[2, 3, 4][3, 10, 1]", of(b.kouka, b.value));
		b.checkAlls_battle("E-4V20");
		assertEquals("[1, 0, -1][-4, 20, -1]", of(b.kouka, b.value));
		b.checkAlls_battle("-1");
		assertEquals(NONE, Arrays.toString(b.kouka));

		ThrowManagerClass t = gd.tmc;
		// In throw strings W, S and P take codes 3, 4 and 2.
		t.checkAlls("W15S2P-1");
		assertEquals("[3, 4, 2][15, 2, -1]", of(t.kouka, t.value));
		t.checkAlls(gd.ibd[3].throw_kouka); // V5
		assertEquals("[0, -1, -1][5, -1, -1]", of(t.kouka, t.value));
		t.checkAlls("-1");
		assertEquals(NONE, Arrays.toString(t.kouka));
		// Battle throw codes: H 1, L 3, S 4, and D 0 as item 59 shows; D3 here is the fourth and
		// dropped.
		t.checkAlls_battle("H20L5S1D3");
		assertEquals("[1, 3, 4][20, 5, 1]", of(t.kouka, t.value));
		t.checkAlls_battle(gd.ibd[59].throw_battleKouka); // D12
		assertEquals("[0, -1, -1][12, -1, -1]", of(t.kouka, t.value));
		t.checkAlls_battle("P-2");
		assertEquals("[2, -1, -1][-2, -1, -1]", of(t.kouka, t.value));
		t.checkAlls_battle("-1");
		assertEquals(NONE, Arrays.toString(t.kouka));
	}

	@Test
	public void equippedItemsAndTheEndedBonusSetTheStatusAndClampVitAndEng() {
		MainActivity a = GameDriver.launch().activity;
		MemolStatus ms = a.pd.ms;
		// Baselines are read first so the expectations are relative to the saved status.
		int v = ms.vitBaseMax, e = ms.engBaseMax, p = ms.powBase;
		float s = ms.spd;

		ms.kitem = new int[] { 111, 108, 91 }; // V10E10P3S1, D1A1, T1U1
		// Out-of-range VIT and ENG check the clamping: VIT comes down to the new maximum and ENG
		// up to 0.
		ms.vit = 9999;
		ms.eng = -5;
		ms.setStatus(a.gd, a.pd);
		assertEquals(v + 10, ms.vitMaxP);
		assertEquals(e + 10, ms.engMaxP);
		assertEquals(p + 3, ms.powP);
		assertEquals(s + 1, ms.spdP, 0);
		assertEquals(0, ms.reg);
		assertTrue(ms.drain && ms.uStun && ms.toxic && ms.uPoison);
		assertEquals(v + 10, ms.vit);
		assertEquals(0, ms.eng);

		ms.kitem = new int[] { 82, 107, 90 }; // R2, R3, P5S1
		a.pd.ended = true;
		ms.setStatus(a.gd, a.pd);
		// R2 and R3 add up to 5, and the flags set by the first equipment are cleared.
		assertEquals(5, ms.reg);
		assertFalse(ms.drain || ms.uStun || ms.toxic || ms.uPoison);
		// None of these items has V or E, so ended alone adds 100 to both maxima, 30 to POW and 2
		// to SPD.
		assertEquals(v + 100, ms.vitMaxP);
		assertEquals(e + 100, ms.engMaxP);
		assertEquals(p + 5 + 30, ms.powP);
		assertEquals(s + 1 + 2, ms.spdP, 0);
		// VIT from the first call is already below the new maximum and stays as it is.
		assertEquals(v + 10, ms.vit);

		ms.kitem = new int[] { 0, -1, -1 }; // "-1": no effect
		a.pd.ended = false;
		ms.setStatus(a.gd, a.pd);
		assertEquals(v, ms.vitMaxP);
		assertEquals(p, ms.powP);
		assertEquals(0, ms.reg);
		// Without the bonus the maximum falls back to v, and VIT is clamped down to it.
		assertEquals(v, ms.vit);
	}

	@Test
	public void battleStatusFollowsEquipmentAndKeepsHpAndEngInBounds() {
		MainActivity a = GameDriver.launch().activity;
		a.pd.ms.kitem = new int[] { 58, -1, -1 }; // V10P2
		BattleStatusClass b = new BattleStatusClass();
		// The plus values add on top of the equipment, so atk is powBase + 2 + 4.
		b.plusatk = 4;
		b.plusHPmax = 20;
		b.plusENGmax = 5;
		b.statusUpdate(a.pd, a.gd);
		assertEquals(a.pd.ms.powBase + 2 + 4, b.atk);
		assertEquals(a.pd.ms.vitBaseMax + 10 + 20, b.HPmax);
		assertEquals(a.pd.ms.engBaseMax + 5, b.ENGMAX);

		b.HP = 10;
		// dmg and heal keep HP within 0 and HPmax, and engUp raises ENG from 0 but not past
		// ENGMAX.
		b.dmg(3);
		assertEquals(7, b.HP);
		b.dmg(50);
		assertEquals(0, b.HP);
		b.heal(5);
		assertEquals(5, b.HP);
		b.heal(9999);
		assertEquals(b.HPmax, b.HP);
		b.engUp(3);
		assertEquals(3, b.ENG);
		b.engUp(9999);
		assertEquals(b.ENGMAX, b.ENG);
	}

	private static boolean hit(KeyListenScene sc, Sprite s, float x, float y) {
		// Puts the touch position on the scene, where hitcheck reads it.
		sc.pos = new POS(x, y);
		return Col.hitcheck(sc, s);
	}

	@Test
	public void touchesHitSceneSpritesWhereTheyAreAndHudSpritesWhereTheyShowWithAMovedCamera() {
		KeyListenScene sc = GameDriver.launch().await(TitleScene.class);
		Sprite logo = GameDriver.field(sc, "bt_isy");
		Sprite hud = new Sprite(100, 50, logo.getTextureRegion(), sc.ma.getVertexBufferObjectManager());
		sc.myhud.attachChild(hud);
		sc.mycam.set(600, 100, 1400, 580); // centre (1000, 340): screen = scene - (600, 100)
		float w = logo.getWidth(), h = logo.getHeight();

		for (Sprite sp : new Sprite[] { logo, hud }) {
			// A HUD sprite shows at its own coordinates on screen, so the matching scene touch is
			// shifted by the camera's offset (600, 100).
			float x = sp.getX() + (sp == hud ? 600 : 0), y = sp.getY() + (sp == hud ? 100 : 0);
			assertTrue(hit(sc, sp, x + 1, y + 1));
			assertTrue(hit(sc, sp, x + w - 1, y + h - 1));
			// The edges miss: points on the left or top edge, or at x + w or y + h, are outside,
			// and one pixel inside hits.
			assertFalse(hit(sc, sp, x, y + 1));
			assertFalse(hit(sc, sp, x + 1, y));
			assertFalse(hit(sc, sp, x + w, y + 1));
			assertFalse(hit(sc, sp, x + 1, y + h));
		}
		// Touched at its own HUD coordinates with the camera moved, the HUD sprite is not hit.
		assertFalse(hit(sc, hud, 101, 51));
	}

	@Test
	public void pocketAndStorageFillOnlyTheirUsableSlotsAndPackingClosesEveryGap() {
		PlayerData pd = GameDriver.launch().activity.pd;
		int[] p = pd.pocketItem;
		Arrays.fill(p, -1);
		pd.haveitemMax = 6;
		for (int i = 0; i < 6; i++) pd.getItem(10 + i);
		assertFalse(pd.isEmpryPocket());
		// With the six usable slots full, getItem drops the item, and slot 6 stays -1 though the
		// array is longer.
		pd.getItem(99); // a full pocket drops it
		assertEquals(-1, p[6]);
		assertEquals(6, pd.getPocketItemNum());
		// Nine usable slots leave room for one more item.
		pd.haveitemMax = 9; // one upgrade
		assertTrue(pd.isEmpryPocket());
		pd.getItem(99);
		assertEquals(99, p[6]);

		Arrays.fill(p, -1);
		p[1] = 4;
		p[5] = 7;
		// Slot 17 lies beyond the nine usable slots, so the count is 2. Packing moves 9 into slot
		// 2, and the count becomes 3.
		p[17] = 9;
		assertEquals(2, pd.getPocketItemNum());
		pd.autoPack_pocket();
		assertEquals("[4, 7, 9, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1]", Arrays.toString(p));
		assertEquals(3, pd.getPocketItemNum());

		Arrays.fill(pd.soukoItem, 3);
		assertFalse(pd.isEmprySouko());
		// Thirty storage slots, all filled until slot 29 is freed.
		pd.soukoItem[29] = -1;
		assertTrue(pd.isEmprySouko());
		// getItemSouko fills the only free slot, 29.
		pd.getItemSouko(5);
		assertEquals(5, pd.soukoItem[29]);
		assertEquals(30, pd.getSoukoItemNum());
	}

	@Test
	public void aBitmapSavedToLocalStorageLoadsBack() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// A 4x3 bitmap is saved, and loading it back reads its height of 3.
		assertTrue(LocalDataManage.savePngLocalStorage("shot.png", Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888), c));
		assertEquals(3, LocalDataManage.loadBitmapLocalStorage("shot.png", c).getHeight());
	}
}
