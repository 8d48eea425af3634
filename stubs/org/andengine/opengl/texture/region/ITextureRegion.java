// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public interface ITextureRegion {
    ITexture getTexture();

    float getTextureX();

    float getTextureY();

    float getWidth();

    float getHeight();
}
