/*
 * Three constants, NORMAL, MTP and KUMIKOMI, with no behavior attached.
 */
package isy.ogn.memol.mld;

public enum SOUKOITEMCALL {
	NORMAL,
	MTP,
	KUMIKOMI
}
