/* Plain stand-in for the AndEngine GLES2 engine (no rendering): runs its modifiers one after another, leftover time going to the next. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class SequenceEntityModifier implements IEntityModifier {
	private final IEntityModifier[] mModifiers;
	private int mCurrentIndex;

	public SequenceEntityModifier(IEntityModifier... pModifiers) {
		mModifiers = pModifiers;
	}

	@Override
	public float onUpdate(float pSecondsElapsed, IEntity pItem) {
		float left = pSecondsElapsed;
		while (mCurrentIndex < mModifiers.length) {
			IEntityModifier modifier = mModifiers[mCurrentIndex];
			left -= modifier.onUpdate(left, pItem);
			if (!modifier.isFinished()) {
				return pSecondsElapsed;
			}
			mCurrentIndex++;
		}
		return pSecondsElapsed - left;
	}

	@Override
	public boolean isFinished() {
		return mCurrentIndex >= mModifiers.length;
	}

	@Override
	public void reset() {
		mCurrentIndex = 0;
		for (IEntityModifier modifier : mModifiers) {
			modifier.reset();
		}
	}
}
