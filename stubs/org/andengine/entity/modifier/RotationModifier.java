/* Plain stand-in for the AndEngine GLES2 engine (no rendering): turns an entity from one angle to another, in degrees. */
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public class RotationModifier extends EntityModifier {
	private final float mFromRotation;
	private final float mToRotation;

	public RotationModifier(float pDuration, float pFromRotation, float pToRotation) {
		super(pDuration, null, null);
		mFromRotation = pFromRotation;
		mToRotation = pToRotation;
	}

	@Override
	protected void onSetValue(Entity pEntity, float pPercentage) {
		pEntity.setRotation(value(mFromRotation, mToRotation, pPercentage));
	}
}
