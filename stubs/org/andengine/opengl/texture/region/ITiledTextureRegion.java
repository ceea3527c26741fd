/* Plain stand-in for the AndEngine GLES2 engine (no rendering): a texture region cut into equal tiles. */
package org.andengine.opengl.texture.region;

public interface ITiledTextureRegion extends ITextureRegion {
	int getTileCount();

	ITextureRegion getTextureRegion(int pTileIndex);
}
