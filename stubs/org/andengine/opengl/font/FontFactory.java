// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.opengl.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import org.andengine.opengl.texture.ITexture;

/** Fonts from TTF files in assets/ under the base path. */
public class FontFactory {
    private static String sAssetBasePath = "";

    /**
     * No check here; AndEngine requires a trailing '/' or an empty path.
     */
    public static void setAssetBasePath(final String pAssetBasePath) {
        sAssetBasePath = pAssetBasePath;
    }

    public static Font createFromAsset(final FontManager pFontManager, final ITexture pTexture, final AssetManager pAssetManager,
                                       final String pAssetPath, final float pSize, final boolean pAntiAlias, final int pColor) {
        final Typeface typeface = Typeface.createFromAsset(pAssetManager, sAssetBasePath + pAssetPath);
        return new Font(pFontManager, pTexture, typeface, pSize, pAntiAlias, pColor);
    }
}
