/* Plain stand-in for the AndEngine GLES2 engine (no rendering): a piece of a texture with a pixel size. */
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public interface ITextureRegion {
	float getWidth();

	float getHeight();

	ITexture getTexture();
}
