// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.input.touch.detector;

import org.andengine.input.touch.TouchEvent;

/** Scroll distances in surface pixels, read from the touch's MotionEvent. */
public class SurfaceScrollDetector extends ScrollDetector {

    public SurfaceScrollDetector(final IScrollDetectorListener pScrollDetectorListener) {
        super(pScrollDetectorListener);
    }

    @Override
    protected float getX(final TouchEvent pTouchEvent) {
        return pTouchEvent.getMotionEvent().getX();
    }

    @Override
    protected float getY(final TouchEvent pTouchEvent) {
        return pTouchEvent.getMotionEvent().getY();
    }
}
