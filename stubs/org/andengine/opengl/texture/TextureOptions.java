/* Plain stand-in for the AndEngine GLES2 engine (no rendering): texture filtering options, only passed along. */
package org.andengine.opengl.texture;

public class TextureOptions {
	public static final TextureOptions BILINEAR = new TextureOptions();

	private TextureOptions() {
	}
}
