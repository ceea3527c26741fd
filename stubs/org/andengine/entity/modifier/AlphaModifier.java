/* Plain stand-in for the AndEngine GLES2 engine (no rendering): fades an entity's alpha from one value to another. */
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public class AlphaModifier extends EntityModifier {
	private final float mFrom;
	private final float mTo;

	public AlphaModifier(float pDuration, float pFromAlpha, float pToAlpha) {
		this(pDuration, pFromAlpha, pToAlpha, null);
	}

	public AlphaModifier(float pDuration, float pFromAlpha, float pToAlpha, IEntityModifierListener pListener) {
		super(pDuration, pListener, null);
		mFrom = pFromAlpha;
		mTo = pToAlpha;
	}

	@Override
	protected void onSetValue(Entity pEntity, float pPercentage) {
		pEntity.setAlpha(value(mFrom, mTo, pPercentage));
	}
}
