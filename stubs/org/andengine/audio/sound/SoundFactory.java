/* Plain stand-in for the AndEngine GLES2 engine (no rendering): only stores the sound asset base path. */
package org.andengine.audio.sound;

public class SoundFactory {
	private static String sAssetBasePath = "";

	public static void setAssetBasePath(String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}
}
