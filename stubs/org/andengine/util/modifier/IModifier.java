// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.util.modifier;

/**
 * Only onUpdate and isFinished here; AndEngine's interface also has reset, duration and listener
 * methods.
 */
public interface IModifier<T> {
    /** Advances the modifier on pItem; returns the seconds it used. */
    float onUpdate(float pSecondsElapsed, T pItem);

    boolean isFinished();
}
