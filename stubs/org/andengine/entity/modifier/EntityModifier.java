/* Plain stand-in for the AndEngine GLES2 engine (no rendering): a timed modifier that sets its from value on start and exactly its to value on finish. */
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

public abstract class EntityModifier implements IEntityModifier {
	private final float mDuration;
	private final IEntityModifierListener mListener;
	private final IEaseFunction mEaseFunction;
	private float mSecondsElapsed;
	private boolean mStarted;
	private boolean mFinished;

	protected EntityModifier(float pDuration, IEntityModifierListener pListener, IEaseFunction pEaseFunction) {
		mDuration = pDuration;
		mListener = pListener;
		mEaseFunction = pEaseFunction;
	}

	/* Sets the value at fraction pPercentage (0 = from, 1 = to). */
	protected abstract void onSetValue(Entity pEntity, float pPercentage);

	protected void onSetInitialValue(Entity pEntity) {
		onSetValue(pEntity, 0);
	}

	/* from at 0, exactly to at 1. */
	protected static float value(float pFrom, float pTo, float pPercentage) {
		return pPercentage >= 1 ? pTo : pFrom + (pTo - pFrom) * pPercentage;
	}

	@Override
	public float onUpdate(float pSecondsElapsed, IEntity pItem) {
		if (mFinished) {
			return 0;
		}
		Entity entity = (Entity) pItem;
		if (!mStarted) {
			mStarted = true;
			onSetInitialValue(entity);
			if (mListener != null) {
				mListener.onModifierStarted(this, pItem);
			}
		}
		float left = mDuration - mSecondsElapsed;
		if (pSecondsElapsed >= left) {
			mSecondsElapsed = mDuration;
			mFinished = true;
			onSetValue(entity, 1);
			if (mListener != null) {
				mListener.onModifierFinished(this, pItem);
			}
			return left;
		}
		mSecondsElapsed += pSecondsElapsed;
		float percentage = mEaseFunction == null ? mSecondsElapsed / mDuration : mEaseFunction.getPercentage(mSecondsElapsed, mDuration);
		onSetValue(entity, percentage);
		return pSecondsElapsed;
	}

	@Override
	public boolean isFinished() {
		return mFinished;
	}

	@Override
	public void reset() {
		mSecondsElapsed = 0;
		mStarted = false;
		mFinished = false;
	}
}
