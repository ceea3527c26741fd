/*
 * Holds one package-visible array of strings and nothing else.
 */
package isy.ogn.memol.mld;

public class TextClass{
	String[]s;
}
