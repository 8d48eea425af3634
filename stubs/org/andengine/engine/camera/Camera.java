// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.engine.camera;

import org.andengine.input.touch.TouchEvent;

public class Camera {
    private final float mXMin;
    private final float mYMin;
    private final float mWidth;
    private final float mHeight;

    public Camera(final float pX, final float pY, final float pWidth, final float pHeight) {
        mXMin = pX;
        mYMin = pY;
        mWidth = pWidth;
        mHeight = pHeight;
    }

    public float getXMin() {
        return mXMin;
    }

    public float getYMin() {
        return mYMin;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    /** Surface pixels (0..surface size) to scene coordinates of this camera. */
    public void convertSurfaceToSceneTouchEvent(final TouchEvent pTouchEvent, final int pSurfaceWidth, final int pSurfaceHeight) {
        final float x = mXMin + pTouchEvent.getX() / pSurfaceWidth * mWidth;
        final float y = mYMin + pTouchEvent.getY() / pSurfaceHeight * mHeight;
        pTouchEvent.set(x, y);
    }
}
