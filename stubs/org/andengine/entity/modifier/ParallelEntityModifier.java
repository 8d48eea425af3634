// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/** Runs its modifiers side by side on the same entity; finished when all are. */
public class ParallelEntityModifier implements IEntityModifier {
    private final IEntityModifier[] mModifiers;

    public ParallelEntityModifier(final IEntityModifier... pEntityModifiers) {
        mModifiers = pEntityModifiers;
    }

    @Override
    public boolean isFinished() {
        for (final IEntityModifier modifier : mModifiers) {
            if (!modifier.isFinished()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
        float used = 0;
        for (final IEntityModifier modifier : mModifiers) {
            used = Math.max(used, modifier.onUpdate(pSecondsElapsed, pItem));
        }
        return used;
    }
}
