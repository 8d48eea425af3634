// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.entity.shape;

import org.andengine.entity.Entity;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/** Entity with a size; scales about its own centre unless told otherwise. */
public abstract class RectangularShape extends Entity {
    protected float mWidth;
    protected float mHeight;

    public RectangularShape(final float pX, final float pY, final float pWidth, final float pHeight,
                            final VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY);
        mWidth = pWidth;
        mHeight = pHeight;
        mScaleCenterX = pWidth / 2;
        mScaleCenterY = pHeight / 2;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    public float getWidthScaled() {
        return mWidth * mScaleX;
    }

    public float getHeightScaled() {
        return mHeight * mScaleY;
    }

    public void setWidth(final float pWidth) {
        mWidth = pWidth;
        mScaleCenterX = pWidth / 2;
    }

    public void setHeight(final float pHeight) {
        mHeight = pHeight;
        mScaleCenterY = pHeight / 2;
    }

    public void setSize(final float pWidth, final float pHeight) {
        mWidth = pWidth;
        mHeight = pHeight;
        mScaleCenterX = pWidth / 2;
        mScaleCenterY = pHeight / 2;
    }
}
