// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

/** Moves the entity's top-left along the path's points, at even speed over the whole length. */
public class PathModifier extends EntityModifier {
    private final Path mPath;

    /**
     * Paths with fewer than two points are accepted here, where AndEngine throws
     * IllegalArgumentException; the ease also spans the whole path, where AndEngine eases each
     * segment on its own.
     */
    public PathModifier(final float pDuration, final Path pPath, final IEaseFunction pEaseFunction) {
        super(pDuration, pEaseFunction, null);
        mPath = pPath;
    }

    @Override
    protected void onSetValue(final IEntity pItem, final float pPercentage) {
        final int count = mPath.mSize;
        float distance = mPath.getLength() * pPercentage;
        for (int i = 1; i < count; i++) {
            final float segment = mPath.getSegmentLength(i);
            if (distance <= segment || i == count - 1) {
                final float t = segment == 0 ? 1 : Math.min(1, distance / segment);
                pItem.setPosition(mPath.mX[i - 1] + (mPath.mX[i] - mPath.mX[i - 1]) * t,
                        mPath.mY[i - 1] + (mPath.mY[i] - mPath.mY[i - 1]) * t);
                return;
            }
            distance -= segment;
        }
        pItem.setPosition(mPath.mX[0], mPath.mY[0]);
    }

    public static class Path {
        private final float[] mX;
        private final float[] mY;
        private int mSize;

        public Path(final int pLength) {
            mX = new float[pLength];
            mY = new float[pLength];
        }

        public Path to(final float pX, final float pY) {
            mX[mSize] = pX;
            mY[mSize] = pY;
            mSize++;
            return this;
        }

        private float getSegmentLength(final int pIndex) {
            return (float) Math.hypot(mX[pIndex] - mX[pIndex - 1], mY[pIndex] - mY[pIndex - 1]);
        }

        private float getLength() {
            float length = 0;
            for (int i = 1; i < mSize; i++) {
                length += getSegmentLength(i);
            }
            return length;
        }
    }
}
