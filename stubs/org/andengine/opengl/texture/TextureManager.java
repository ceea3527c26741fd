/* Plain stand-in for the AndEngine GLES2 engine (no rendering): keeps the set of loaded textures. */
package org.andengine.opengl.texture;

import java.util.HashSet;

public class TextureManager {
	private final HashSet<ITexture> mLoadedTextures = new HashSet<ITexture>();

	public void loadTexture(ITexture pTexture) {
		// The texture counts as loaded at once, while AndEngine defers the upload to the GL
		// thread.
		mLoadedTextures.add(pTexture);
	}

	public void unloadTexture(ITexture pTexture) {
		mLoadedTextures.remove(pTexture);
	}

	public boolean isTextureLoaded(ITexture pTexture) {
		return mLoadedTextures.contains(pTexture);
	}
}
