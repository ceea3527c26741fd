/* Plain stand-in for the AndEngine GLES2 engine (no rendering): moves an entity's x from one value to another. */
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public class MoveXModifier extends EntityModifier {
	private final float mFromX;
	private final float mToX;

	public MoveXModifier(float pDuration, float pFromX, float pToX) {
		super(pDuration, null, null);
		mFromX = pFromX;
		mToX = pToX;
	}

	@Override
	protected void onSetValue(Entity pEntity, float pPercentage) {
		pEntity.setX(value(mFromX, mToX, pPercentage));
	}
}
