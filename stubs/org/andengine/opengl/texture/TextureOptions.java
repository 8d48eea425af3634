// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.opengl.texture;

public class TextureOptions {
    public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions(true, true);

    private final boolean mBilinear;
    private final boolean mPreMultiplyAlpha;

    public TextureOptions(final boolean pBilinear, final boolean pPreMultiplyAlpha) {
        mBilinear = pBilinear;
        mPreMultiplyAlpha = pPreMultiplyAlpha;
    }

    public boolean isBilinear() {
        return mBilinear;
    }

    public boolean isPreMultiplyAlpha() {
        return mPreMultiplyAlpha;
    }
}
