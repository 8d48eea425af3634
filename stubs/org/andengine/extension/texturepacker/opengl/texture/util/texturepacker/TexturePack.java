// Stand-in for AndEngine GLES2 TexturePacker extension (no registry serves it): plain Java, nothing is drawn.
package org.andengine.extension.texturepacker.opengl.texture.util.texturepacker;

import org.andengine.opengl.texture.ITexture;

public class TexturePack {
    private final ITexture mTexture;
    private final TexturePackTextureRegionLibrary mTexturePackTextureRegionLibrary;

    public TexturePack(final ITexture pTexture, final TexturePackTextureRegionLibrary pTexturePackTextureRegionLibrary) {
        mTexture = pTexture;
        mTexturePackTextureRegionLibrary = pTexturePackTextureRegionLibrary;
    }

    public TexturePackTextureRegionLibrary getTexturePackTextureRegionLibrary() {
        return mTexturePackTextureRegionLibrary;
    }

    public void loadTexture() {
        mTexture.load();
    }
}
