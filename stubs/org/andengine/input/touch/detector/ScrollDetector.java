// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.input.touch.detector;

import org.andengine.input.touch.TouchEvent;

/**
 * Reports a drag: started once it moved past the trigger distance, then every move, finished on up.
 * A move with no down before it (the down went elsewhere) starts tracking from that move.
 */
public class ScrollDetector {
    protected static final float TRIGGER_SCROLL_MINIMUM_DISTANCE_DEFAULT = 10;

    private final IScrollDetectorListener mScrollDetectorListener;
    private float mTriggerScrollMinimumDistance = TRIGGER_SCROLL_MINIMUM_DISTANCE_DEFAULT;
    private boolean mTriggering;
    private int mPointerID = -1;
    private float mLastX;
    private float mLastY;

    public ScrollDetector(final IScrollDetectorListener pScrollDetectorListener) {
        mScrollDetectorListener = pScrollDetectorListener;
    }

    protected float getX(final TouchEvent pTouchEvent) {
        return pTouchEvent.getX();
    }

    protected float getY(final TouchEvent pTouchEvent) {
        return pTouchEvent.getY();
    }

    public boolean onTouchEvent(final TouchEvent pTouchEvent) {
        final float x = getX(pTouchEvent);
        final float y = getY(pTouchEvent);
        if (pTouchEvent.isActionDown() || (mPointerID == -1 && pTouchEvent.isActionMove())) {
            mPointerID = pTouchEvent.getPointerID();
            mLastX = x;
            mLastY = y;
            mTriggering = false;
            return true;
        }
        if (pTouchEvent.getPointerID() != mPointerID) {
            return false;
        }
        final float distanceX = x - mLastX;
        final float distanceY = y - mLastY;
        if (pTouchEvent.isActionMove()) {
            if (mTriggering) {
                mScrollDetectorListener.onScroll(this, mPointerID, distanceX, distanceY);
            } else if (Math.abs(distanceX) > mTriggerScrollMinimumDistance || Math.abs(distanceY) > mTriggerScrollMinimumDistance) {
                mTriggering = true;
                mScrollDetectorListener.onScrollStarted(this, mPointerID, distanceX, distanceY);
            } else {
                return true;
            }
            mLastX = x;
            mLastY = y;
            return true;
        }
        if (pTouchEvent.isActionUp() || pTouchEvent.isActionCancel()) {
            if (mTriggering) {
                mScrollDetectorListener.onScrollFinished(this, mPointerID, distanceX, distanceY);
            }
            mTriggering = false;
            mPointerID = -1;
            return true;
        }
        return false;
    }

    public interface IScrollDetectorListener {
        void onScrollStarted(ScrollDetector pScrollDetector, int pPointerID, float pDistanceX, float pDistanceY);

        void onScroll(ScrollDetector pScrollDetector, int pPointerID, float pDistanceX, float pDistanceY);

        void onScrollFinished(ScrollDetector pScrollDetector, int pPointerID, float pDistanceX, float pDistanceY);
    }
}
