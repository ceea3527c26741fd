/* Plain stand-in for the AndEngine GLES2 engine (no rendering): a typeface, size and colour held in an android.graphics.Paint that Text measures with. */
package org.andengine.opengl.font;

import android.graphics.Paint;
import android.graphics.Typeface;

public class Font {
	private final Paint mPaint = new Paint();

	Font(Typeface pTypeface, float pSize, boolean pAntiAlias, int pColor) {
		mPaint.setTypeface(pTypeface);
		mPaint.setTextSize(pSize);
		mPaint.setAntiAlias(pAntiAlias);
		mPaint.setColor(pColor);
	}

	public Paint getPaint() {
		return mPaint;
	}

	/* Nothing to upload without a renderer. */
	public void load() {
	}

	/* Glyphs need no preparing here. */
	public void prepareLetters(char... pCharacters) {
	}
}
