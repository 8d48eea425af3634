// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/** Scales the entity from one scale to another about the given scale centre. */
public class ScaleAtModifier extends EntityModifier {
    private final float mFromScale;
    private final float mToScale;
    private final float mScaleCenterX;
    private final float mScaleCenterY;

    public ScaleAtModifier(final float pDuration, final float pFromScale, final float pToScale,
                           final float pScaleCenterX, final float pScaleCenterY,
                           final IEntityModifierListener pEntityModifierListener) {
        super(pDuration, null, pEntityModifierListener);
        mFromScale = pFromScale;
        mToScale = pToScale;
        mScaleCenterX = pScaleCenterX;
        mScaleCenterY = pScaleCenterY;
    }

    @Override
    protected void onStarted(final IEntity pItem) {
        pItem.setScaleCenter(mScaleCenterX, mScaleCenterY);
    }

    @Override
    protected void onSetValue(final IEntity pItem, final float pPercentage) {
        pItem.setScale(mFromScale + (mToScale - mFromScale) * pPercentage);
    }
}
