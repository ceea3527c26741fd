/*
 * Lists three menu contexts: POCKET, PICK and BATTLE.
 */
package isy.ogn.memol.mld;

public enum ITEMMENUCALL {
	POCKET,PICK,BATTLE
}
