// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TextureRegionFactory {

    public static TextureRegion extractFromTexture(final ITexture pTexture, final int pTextureX, final int pTextureY,
                                                   final int pWidth, final int pHeight) {
        return new TextureRegion(pTexture, pTextureX, pTextureY, pWidth, pHeight);
    }
}
