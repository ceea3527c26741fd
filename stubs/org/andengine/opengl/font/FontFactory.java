/* Plain stand-in for the AndEngine GLES2 engine (no rendering): makes Fonts from typeface assets, failing when the asset is missing. */
package org.andengine.opengl.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.IOException;

import org.andengine.opengl.texture.ITexture;

public class FontFactory {
	public static Font createFromAsset(FontManager pFontManager, ITexture pTexture, AssetManager pAssetManager, String pAssetPath, float pSize, boolean pAntiAlias, int pColor) {
		// The texture and font manager are ignored here, while AndEngine draws the glyphs onto
		// pTexture.
		return new Font(loadTypeface(pAssetManager, pAssetPath), pSize, pAntiAlias, pColor);
	}

	/* The stroke only changes the look, so the font is measured like a plain one. */
	public static Font createStrokeFromAsset(FontManager pFontManager, ITexture pTexture, AssetManager pAssetManager, String pAssetPath, float pSize, boolean pAntiAlias, int pColor, float pStrokeWidth, int pStrokeColor) {
		return new Font(loadTypeface(pAssetManager, pAssetPath), pSize, pAntiAlias, pColor);
	}

	private static Typeface loadTypeface(AssetManager pAssetManager, String pAssetPath) {
		try {
			pAssetManager.open(pAssetPath).close();
		} catch (IOException e) {
			throw new IllegalArgumentException("Font asset not found: " + pAssetPath, e);
		}
		return Typeface.createFromAsset(pAssetManager, pAssetPath);
	}
}
