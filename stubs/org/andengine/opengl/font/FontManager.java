// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.opengl.font;

import java.util.ArrayList;

/** Keeps the loaded fonts. */
public class FontManager {
    private final ArrayList<Font> mFontsManaged = new ArrayList<>();

    public synchronized void loadFont(final Font pFont) {
        if (!mFontsManaged.contains(pFont)) {
            mFontsManaged.add(pFont);
        }
    }
}
