// Stand-in for AndEngine GLES2 TexturePacker extension (no registry serves it): plain Java, nothing is drawn.
package org.andengine.extension.texturepacker.opengl.texture.util.texturepacker;

import java.util.HashMap;
import java.util.HashSet;

/** The pack's regions by id; ids and source names must be unique. */
public class TexturePackTextureRegionLibrary {
    private final HashMap<Integer, TexturePackerTextureRegion> mIDMapping = new HashMap<>();
    private final HashSet<String> mSources = new HashSet<>();

    void put(final TexturePackerTextureRegion pRegion) {
        if (mIDMapping.containsKey(pRegion.getID()) || !mSources.add(pRegion.getSource())) {
            throw new IllegalArgumentException("Collision with ID '" + pRegion.getID() + "' or source '" + pRegion.getSource() + "'");
        }
        mIDMapping.put(pRegion.getID(), pRegion);
    }

    public TexturePackerTextureRegion get(final int pID) {
        return mIDMapping.get(pID);
    }
}
