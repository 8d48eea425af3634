// Stand-in for AndEngine GLES2 TexturePacker extension (no registry serves it): plain Java, nothing is drawn.
package org.andengine.extension.texturepacker.opengl.texture.util.texturepacker;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.region.TextureRegion;

public class TexturePackerTextureRegion extends TextureRegion {
    private final int mID;

    public TexturePackerTextureRegion(final ITexture pTexture, final int pX, final int pY, final int pWidth, final int pHeight,
                                    final int pID, final boolean pRotated) {
        super(pTexture, pX, pY, pRotated ? pHeight : pWidth, pRotated ? pWidth : pHeight);
        mID = pID;
    }

    public int getID() {
        return mID;
    }
}
