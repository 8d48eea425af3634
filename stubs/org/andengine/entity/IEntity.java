// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.entity;

public interface IEntity {
    boolean hasParent();

    IEntity getParent();

    void setParent(IEntity pEntity);

    boolean detachSelf();

    boolean detachChild(IEntity pEntity);

    boolean isDisposed();

    void dispose();

    int getZIndex();

    float getX();

    float getY();

    void setPosition(float pX, float pY);

    void setScale(float pScale);

    void setScaleCenter(float pScaleCenterX, float pScaleCenterY);

    void onUpdate(float pSecondsElapsed);
}
