// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.engine.options;

public class AudioOptions {
    private boolean mNeedsSound;

    public boolean needsSound() {
        return mNeedsSound;
    }

    public AudioOptions setNeedsSound(final boolean pNeedsSound) {
        mNeedsSound = pNeedsSound;
        return this;
    }
}
