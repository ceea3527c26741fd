/* Plain stand-in for the AndEngine GLES2 engine (no rendering): the activity's font manager, only passed along. */
package org.andengine.opengl.font;

public class FontManager {
}
