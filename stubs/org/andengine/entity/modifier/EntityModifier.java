// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

/**
 * Runs for a duration on the entity it is updated with: tells the listener when it starts, sets
 * the eased value every update, and tells the listener when it is done.
 */
public abstract class EntityModifier implements IEntityModifier {
    private final float mDuration;
    private final IEaseFunction mEaseFunction;
    private final IEntityModifierListener mListener;
    private float mSecondsElapsed;
    private boolean mStarted;
    private boolean mFinished;

    protected EntityModifier(final float pDuration, final IEaseFunction pEaseFunction, final IEntityModifierListener pListener) {
        mDuration = pDuration;
        mEaseFunction = pEaseFunction;
        mListener = pListener;
    }

    @Override
    public boolean isFinished() {
        return mFinished;
    }

    @Override
    public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
        if (mFinished) {
            return 0;
        }
        if (!mStarted) {
            mStarted = true;
            onStarted(pItem);
            if (mListener != null) {
                mListener.onModifierStarted(this, pItem);
            }
        }
        final float used = Math.min(pSecondsElapsed, mDuration - mSecondsElapsed);
        mSecondsElapsed += used;
        final float percentage;
        if (mSecondsElapsed >= mDuration) {
            percentage = 1;
        } else if (mEaseFunction != null) {
            percentage = mEaseFunction.getPercentage(mSecondsElapsed, mDuration);
        } else {
            percentage = mSecondsElapsed / mDuration;
        }
        onSetValue(pItem, percentage);
        if (mSecondsElapsed >= mDuration) {
            mFinished = true;
            if (mListener != null) {
                mListener.onModifierFinished(this, pItem);
            }
        }
        return used;
    }

    protected void onStarted(final IEntity pItem) {
    }

    protected abstract void onSetValue(IEntity pItem, float pPercentage);
}
