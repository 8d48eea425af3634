// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.opengl.texture.atlas.bitmap;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;

/** Atlas of a fixed size; sources placed in it must fit inside. */
public class BitmapTextureAtlas implements ITexture {
    private final TextureManager mTextureManager;
    private final int mWidth;
    private final int mHeight;

    public BitmapTextureAtlas(final TextureManager pTextureManager, final int pWidth, final int pHeight,
                              final TextureOptions pTextureOptions) {
        mTextureManager = pTextureManager;
        mWidth = pWidth;
        mHeight = pHeight;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    public void addEmptyTextureAtlasSource(final int pX, final int pY, final int pWidth, final int pHeight) {
        addSource("empty", pX, pY, pWidth, pHeight);
    }

    void addSource(final String pName, final int pX, final int pY, final int pWidth, final int pHeight) {
        if (pX < 0 || pY < 0 || pX + pWidth > mWidth || pY + pHeight > mHeight) {
            throw new IllegalArgumentException("Supplied source '" + pName + "' (" + pWidth + "x" + pHeight + " at " + pX + "," + pY
                    + ") exceeds the texture atlas (" + mWidth + "x" + mHeight + ")");
        }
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
