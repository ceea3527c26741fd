/* Plain stand-in for the AndEngine GLES2 engine (no rendering): a texture, loaded or not. */
package org.andengine.opengl.texture;

public interface ITexture {
	boolean isLoadedToHardware();
}
