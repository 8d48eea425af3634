// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.opengl.texture.atlas.bitmap;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;

/** Atlas of a fixed size; nothing is drawn, so its sources need no place in it. */
public class BitmapTextureAtlas implements ITexture {
    private final TextureManager mTextureManager;

    public BitmapTextureAtlas(final TextureManager pTextureManager, final int pWidth, final int pHeight,
                              final TextureOptions pTextureOptions) {
        mTextureManager = pTextureManager;
    }

    /**
     * Does nothing; AndEngine adds a source and rejects one outside the atlas.
     */
    public void addEmptyTextureAtlasSource(final int pX, final int pY, final int pWidth, final int pHeight) {
    }

    @Override
    public void load() {
        mTextureManager.loadTexture(this);
    }

    @Override
    public void unload() {
        mTextureManager.unloadTexture(this);
    }

    @Override
    public boolean isLoadedToHardware() {
        return mTextureManager.hasLoaded(this);
    }
}
