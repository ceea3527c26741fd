/* Plain stand-in for the AndEngine GLES2 engine (no rendering): render settings, only stored. */
package org.andengine.engine.options;

public class RenderOptions {
	private boolean mDithering;

	public void setDithering(boolean pDithering) {
		mDithering = pDithering;
	}
}
