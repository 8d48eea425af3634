// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.region.TextureRegion;

/** Places an image from assets/ (under the base path) in an atlas; the region has the image's size. */
public class BitmapTextureAtlasTextureRegionFactory {
    private static String sAssetBasePath = "";

    /**
     * No check here; AndEngine requires a trailing '/' or an empty path.
     */
    public static void setAssetBasePath(final String pAssetBasePath) {
        sAssetBasePath = pAssetBasePath;
    }

    public static TextureRegion createFromAsset(final BitmapTextureAtlas pBitmapTextureAtlas, final Context pContext,
                                                final String pAssetPath, final int pTextureX, final int pTextureY) {
        final String path = sAssetBasePath + pAssetPath;
        final BitmapFactory.Options size = decodeSize(pContext.getAssets(), path);
        return new TextureRegion(pBitmapTextureAtlas, pTextureX, pTextureY, size.outWidth, size.outHeight);
    }

    /** Reads an image's size from assets; a missing image throws IllegalArgumentException. */
    public static BitmapFactory.Options decodeSize(final AssetManager pAssetManager, final String pAssetPath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = pAssetManager.open(pAssetPath)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (final IOException e) {
            throw new IllegalArgumentException("Failed loading bitmap asset: " + pAssetPath, e);
        }
        return options;
    }
}
