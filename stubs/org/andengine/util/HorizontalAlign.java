/* Plain stand-in for the AndEngine GLES2 engine (no rendering): how a Text aligns its lines. */
package org.andengine.util;

public enum HorizontalAlign {
	LEFT,
	CENTER
}
