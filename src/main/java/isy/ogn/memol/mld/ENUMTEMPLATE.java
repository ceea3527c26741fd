/*
 * Declares three ordered constants with no fields or methods.
 */
package isy.ogn.memol.mld;

public enum ENUMTEMPLATE {
	
	ONE,
	
	TWO,
	
	THREE

}
