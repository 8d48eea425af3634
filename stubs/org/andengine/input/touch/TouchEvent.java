// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.input.touch;

import android.view.MotionEvent;

public class TouchEvent {
    public static final int ACTION_DOWN = MotionEvent.ACTION_DOWN;
    public static final int ACTION_UP = MotionEvent.ACTION_UP;
    public static final int ACTION_MOVE = MotionEvent.ACTION_MOVE;
    public static final int ACTION_CANCEL = MotionEvent.ACTION_CANCEL;

    private float mX;
    private float mY;
    private final int mAction;
    private final int mPointerID;
    private MotionEvent mMotionEvent;

    private TouchEvent(final float pX, final float pY, final int pAction, final int pPointerID, final MotionEvent pMotionEvent) {
        mX = pX;
        mY = pY;
        mAction = pAction;
        mPointerID = pPointerID;
        mMotionEvent = pMotionEvent;
    }

    /** pMotionEvent may be null; the engine then makes one in surface pixels. */
    public static TouchEvent obtain(final float pX, final float pY, final int pAction, final int pPointerID, final MotionEvent pMotionEvent) {
        // Each call allocates a new event; AndEngine takes it from a pool and expects recycle()
        // after use.
        return new TouchEvent(pX, pY, pAction, pPointerID, pMotionEvent);
    }

    public void set(final float pX, final float pY) {
        mX = pX;
        mY = pY;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public int getAction() {
        return mAction;
    }

    public int getPointerID() {
        return mPointerID;
    }

    public MotionEvent getMotionEvent() {
        return mMotionEvent;
    }

    public void setMotionEvent(final MotionEvent pMotionEvent) {
        mMotionEvent = pMotionEvent;
    }

    public boolean isActionDown() {
        return mAction == ACTION_DOWN;
    }

    public boolean isActionUp() {
        return mAction == ACTION_UP;
    }

    public boolean isActionMove() {
        return mAction == ACTION_MOVE;
    }

    public boolean isActionCancel() {
        return mAction == ACTION_CANCEL;
    }
}
