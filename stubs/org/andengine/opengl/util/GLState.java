// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.opengl.util;

/** Remembers GL switches; nothing is sent to GL. */
public class GLState {
    private boolean mScissorTestEnabled;

    /** @return the previous state. */
    public boolean enableScissorTest() {
        final boolean previous = mScissorTestEnabled;
        mScissorTestEnabled = true;
        return previous;
    }

    public void setScissorTestEnabled(final boolean pEnabled) {
        mScissorTestEnabled = pEnabled;
    }
}
