// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.engine.handler;

/**
 * AndEngine's version also declares reset().
 */
public interface IUpdateHandler {
    void onUpdate(float pSecondsElapsed);
}
