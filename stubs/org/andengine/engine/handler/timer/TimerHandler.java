// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.engine.handler.timer;

import org.andengine.engine.handler.IUpdateHandler;

public class TimerHandler implements IUpdateHandler {
    private final float mTimerSeconds;
    private final boolean mAutoReset;
    private final ITimerCallback mTimerCallback;
    private float mSecondsPassed;
    private boolean mCallbackTriggered;

    public TimerHandler(final float pTimerSeconds, final ITimerCallback pTimerCallback) {
        this(pTimerSeconds, false, pTimerCallback);
    }

    public TimerHandler(final float pTimerSeconds, final boolean pAutoReset, final ITimerCallback pTimerCallback) {
        mTimerSeconds = pTimerSeconds;
        mAutoReset = pAutoReset;
        mTimerCallback = pTimerCallback;
    }

    @Override
    public void onUpdate(final float pSecondsElapsed) {
        if (mAutoReset) {
            mSecondsPassed += pSecondsElapsed;
            while (mSecondsPassed >= mTimerSeconds) {
                mSecondsPassed -= mTimerSeconds;
                mTimerCallback.onTimePassed(this);
            }
        } else if (!mCallbackTriggered) {
            mSecondsPassed += pSecondsElapsed;
            if (mSecondsPassed >= mTimerSeconds) {
                mCallbackTriggered = true;
                mTimerCallback.onTimePassed(this);
            }
        }
    }
}
