/* Plain stand-in for the AndEngine GLES2 engine (no rendering): how a Text wraps its lines. */
package org.andengine.entity.text;

public enum AutoWrap {
	NONE,
	LETTERS
}
