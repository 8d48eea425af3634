// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TextureRegion implements ITextureRegion {
    private final float mWidth;
    private final float mHeight;

    public TextureRegion(final ITexture pTexture, final float pTextureX, final float pTextureY,
                         final float pTextureWidth, final float pTextureHeight) {
        mWidth = pTextureWidth;
        mHeight = pTextureHeight;
    }

    @Override
    public float getWidth() {
        return mWidth;
    }

    @Override
    public float getHeight() {
        return mHeight;
    }
}
