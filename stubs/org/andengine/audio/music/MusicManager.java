/* Plain stand-in for the AndEngine GLES2 engine (no rendering): keeps the music tracks made through it so they can all be released. */
package org.andengine.audio.music;

import java.util.ArrayList;

public class MusicManager {
	private final ArrayList<Music> mMusics = new ArrayList<Music>();

	void add(Music pMusic) {
		mMusics.add(pMusic);
	}

	public void releaseAll() {
		for (Music music : mMusics) {
			music.release();
		}
		mMusics.clear();
	}
}
