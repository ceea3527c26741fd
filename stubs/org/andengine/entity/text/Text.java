/* Plain stand-in for the AndEngine GLES2 engine (no rendering): a string measured with its Font's Paint, so its size is right straight after setText. */
package org.andengine.entity.text;

import android.graphics.Paint;

import java.util.ArrayList;

import org.andengine.entity.shape.RectangularShape;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Text extends RectangularShape {
	private final Font mFont;
	private final int mCharactersMaximum;
	private final TextOptions mTextOptions;
	private String mText;

	public Text(float pX, float pY, Font pFont, CharSequence pText, int pCharactersMaximum, TextOptions pTextOptions, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, 0, 0);
		mFont = pFont;
		mCharactersMaximum = pCharactersMaximum;
		mTextOptions = pTextOptions;
		setText(pText);
	}

	public String getText() {
		return mText;
	}

	/* Refuses a text with more characters (other than '\n') than the maximum this Text was built with. */
	public void setText(CharSequence pText) {
		String text = pText.toString();
		int characters = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) != '\n') {
				characters++;
			}
		}
		if (characters > mCharactersMaximum) {
			// AndEngine throws its own OutOfCharactersException here, not
			// IllegalArgumentException.
			throw new IllegalArgumentException("Text has " + characters + " characters, more than its maximum of " + mCharactersMaximum + ": " + text);
		}
		mText = text;

		Paint paint = mFont.getPaint();
		ArrayList<String> lines = new ArrayList<String>();
		if (text.length() > 0) {
			for (String line : text.split("\n", -1)) {
				if (mTextOptions.mAutoWrap == AutoWrap.LETTERS) {
					wrapLetters(line, paint, lines);
				} else {
					lines.add(line);
				}
			}
		}
		float width = 0;
		for (String line : lines) {
			width = Math.max(width, paint.measureText(line));
		}
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		mWidth = width;
		mHeight = lines.size() * (fontMetrics.descent - fontMetrics.ascent);
	}

	/* Breaks pLine so no piece is wider than the wrap width (a piece has at least one character). */
	private void wrapLetters(String pLine, Paint pPaint, ArrayList<String> pLines) {
		if (pLine.length() == 0) {
			pLines.add(pLine);
			return;
		}
		int start = 0;
		while (start < pLine.length()) {
			int end = start + 1;
			while (end < pLine.length() && pPaint.measureText(pLine, start, end + 1) <= mTextOptions.mAutoWrapWidth) {
				end++;
			}
			pLines.add(pLine.substring(start, end));
			start = end;
		}
	}
}
