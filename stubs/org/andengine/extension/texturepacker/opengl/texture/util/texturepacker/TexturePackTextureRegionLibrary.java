// Stand-in for AndEngine GLES2 TexturePacker extension (no registry serves it): plain Java, nothing is drawn.
package org.andengine.extension.texturepacker.opengl.texture.util.texturepacker;

import java.util.HashMap;

/** The pack's regions by id. */
public class TexturePackTextureRegionLibrary {
    private final HashMap<Integer, TexturePackerTextureRegion> mIDMapping = new HashMap<>();

    void put(final TexturePackerTextureRegion pRegion) {
        mIDMapping.put(pRegion.getID(), pRegion);
    }

    public TexturePackerTextureRegion get(final int pID) {
        return mIDMapping.get(pID);
    }
}
