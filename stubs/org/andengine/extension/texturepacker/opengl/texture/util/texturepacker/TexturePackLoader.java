// Stand-in for AndEngine GLES2 TexturePacker extension (no registry serves it): plain Java, nothing is drawn.
package org.andengine.extension.texturepacker.opengl.texture.util.texturepacker;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.exception.TexturePackParseException;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a TexturePacker XML from assets: one &lt;texture file=...&gt; holding &lt;textureregion id x y
 * width height rotated .../&gt; elements. The image is read from the same base path.
 */
public class TexturePackLoader {
    private final TextureManager mTextureManager;
    private final String mAssetBasePath;

    public TexturePackLoader(final TextureManager pTextureManager, final String pAssetBasePath) {
        mTextureManager = pTextureManager;
        mAssetBasePath = pAssetBasePath;
    }

    public TexturePack loadFromAsset(final AssetManager pAssetManager, final String pAssetPath) throws TexturePackParseException {
        try (InputStream in = pAssetManager.open(mAssetBasePath + pAssetPath)) {
            final XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            BitmapTextureAtlas texture = null;
            final TexturePackTextureRegionLibrary library = new TexturePackTextureRegionLibrary();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("texture".equals(parser.getName()) && texture == null) {
                    final BitmapFactory.Options size = BitmapTextureAtlasTextureRegionFactory.decodeSize(pAssetManager,
                            mAssetBasePath + parser.getAttributeValue(null, "file"));
                    // Sampling is fixed to bilinear premultiplied alpha, and the filter, wrap and
                    // alpha attributes of the texture element are ignored; AndEngine's parser
                    // builds the texture options from those attributes.
                    texture = new BitmapTextureAtlas(mTextureManager, size.outWidth, size.outHeight,
                            TextureOptions.BILINEAR_PREMULTIPLYALPHA);
                } else if ("textureregion".equals(parser.getName()) && texture != null) {
                    library.put(new TexturePackerTextureRegion(texture,
                            Integer.parseInt(parser.getAttributeValue(null, "x")), Integer.parseInt(parser.getAttributeValue(null, "y")),
                            Integer.parseInt(parser.getAttributeValue(null, "width")), Integer.parseInt(parser.getAttributeValue(null, "height")),
                            Integer.parseInt(parser.getAttributeValue(null, "id")),
                            Boolean.parseBoolean(parser.getAttributeValue(null, "rotated"))));
                }
            }
            return new TexturePack(texture, library);
        } catch (final IOException | XmlPullParserException | IllegalArgumentException e) {
            throw new TexturePackParseException(e);
        }
    }
}
