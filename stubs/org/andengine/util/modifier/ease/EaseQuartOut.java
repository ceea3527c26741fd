/* Plain stand-in for the AndEngine GLES2 engine (no rendering): quartic ease-out, 1 - (1 - t)^4. */
package org.andengine.util.modifier.ease;

public class EaseQuartOut implements IEaseFunction {
	private static EaseQuartOut sInstance;

	private EaseQuartOut() {
	}

	public static EaseQuartOut getInstance() {
		if (sInstance == null) {
			sInstance = new EaseQuartOut();
		}
		return sInstance;
	}

	@Override
	public float getPercentage(float pSecondsElapsed, float pDuration) {
		float rest = 1 - pSecondsElapsed / pDuration;
		return 1 - rest * rest * rest * rest;
	}
}
