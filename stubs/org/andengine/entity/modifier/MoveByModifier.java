/* Plain stand-in for the AndEngine GLES2 engine (no rendering): moves an entity by an offset from where it is when the modifier starts. */
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public class MoveByModifier extends EntityModifier {
	private final float mX;
	private final float mY;
	private float mStartX;
	private float mStartY;

	public MoveByModifier(float pDuration, float pX, float pY) {
		this(pDuration, pX, pY, null);
	}

	public MoveByModifier(float pDuration, float pX, float pY, IEntityModifierListener pListener) {
		super(pDuration, pListener, null);
		mX = pX;
		mY = pY;
	}

	@Override
	protected void onSetInitialValue(Entity pEntity) {
		mStartX = pEntity.getX();
		mStartY = pEntity.getY();
	}

	@Override
	protected void onSetValue(Entity pEntity, float pPercentage) {
		pEntity.setPosition(mStartX + value(0, mX, pPercentage), mStartY + value(0, mY, pPercentage));
	}
}
