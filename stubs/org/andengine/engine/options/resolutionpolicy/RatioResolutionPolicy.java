/* Plain stand-in for the AndEngine GLES2 engine (no rendering): keeps the aspect ratio (the engine letterboxes touches by the camera size). */
package org.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy implements IResolutionPolicy {
	private final float mRatio;

	public RatioResolutionPolicy(float pWidthRatio, float pHeightRatio) {
		// Only kept here; AndEngine fits the view to this ratio.
		mRatio = pWidthRatio / pHeightRatio;
	}
}
