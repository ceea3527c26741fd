/* Plain stand-in for the AndEngine GLES2 engine (no rendering): the tiles of an image; its own size is one tile's. */
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TiledTextureRegion implements ITiledTextureRegion {
	private final ITexture mTexture;
	private final TextureRegion[] mTiles;

	public TiledTextureRegion(ITexture pTexture, TextureRegion... pTiles) {
		mTexture = pTexture;
		mTiles = pTiles;
	}

	@Override
	public int getTileCount() {
		return mTiles.length;
	}

	@Override
	public ITextureRegion getTextureRegion(int pTileIndex) {
		return mTiles[pTileIndex];
	}

	@Override
	public float getWidth() {
		return mTiles[0].getWidth();
	}

	@Override
	public float getHeight() {
		return mTiles[0].getHeight();
	}

	@Override
	public ITexture getTexture() {
		return mTexture;
	}
}
