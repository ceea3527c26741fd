/* Plain stand-in for the AndEngine GLES2 engine (no rendering): audio settings, only stored. */
package org.andengine.engine.options;

public class AudioOptions {
	private boolean mNeedsMusic;
	private boolean mNeedsSound;

	public void setNeedsMusic(boolean pNeedsMusic) {
		// Only kept here; AndEngine creates its music manager when this is set.
		mNeedsMusic = pNeedsMusic;
	}

	public void setNeedsSound(boolean pNeedsSound) {
		mNeedsSound = pNeedsSound;
	}
}
