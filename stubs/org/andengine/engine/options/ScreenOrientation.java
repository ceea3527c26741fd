/* Plain stand-in for the AndEngine GLES2 engine (no rendering): the screen orientation the game asks for. */
package org.andengine.engine.options;

public enum ScreenOrientation {
	LANDSCAPE_FIXED
}
