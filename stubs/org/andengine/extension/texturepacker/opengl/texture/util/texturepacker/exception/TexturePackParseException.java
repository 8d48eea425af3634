// Stand-in for AndEngine GLES2 TexturePacker extension (no registry serves it): plain Java, nothing is drawn.
package org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.exception;

public class TexturePackParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public TexturePackParseException(final String pMessage) {
        super(pMessage);
    }

    public TexturePackParseException(final Throwable pThrowable) {
        super(pThrowable);
    }
}
