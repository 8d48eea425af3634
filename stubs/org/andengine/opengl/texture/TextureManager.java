// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.opengl.texture;

import java.util.HashSet;

/** Keeps the textures that are loaded; without GL nothing is uploaded. */
public class TextureManager {
    private final HashSet<ITexture> mTexturesLoaded = new HashSet<>();

    public synchronized void loadTexture(final ITexture pTexture) {
        mTexturesLoaded.add(pTexture);
    }

    public synchronized void unloadTexture(final ITexture pTexture) {
        mTexturesLoaded.remove(pTexture);
    }

    public synchronized boolean hasLoaded(final ITexture pTexture) {
        return mTexturesLoaded.contains(pTexture);
    }
}
