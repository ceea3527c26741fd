/* Plain stand-in for the AndEngine GLES2 engine (no rendering): an entity with an unscaled width and height. */
package org.andengine.entity.shape;

import org.andengine.entity.Entity;

public abstract class RectangularShape extends Entity {
	protected float mWidth;
	protected float mHeight;

	protected RectangularShape(float pX, float pY, float pWidth, float pHeight) {
		super(pX, pY);
		mWidth = pWidth;
		mHeight = pHeight;
	}

	public float getWidth() {
		return mWidth;
	}

	public float getHeight() {
		return mHeight;
	}
}
