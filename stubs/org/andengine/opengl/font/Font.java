// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.opengl.font;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.andengine.opengl.texture.ITexture;

/** Measures strings with android.graphics.Paint in the font's typeface and size. */
public class Font {
    private final FontManager mFontManager;
    private final ITexture mTexture;
    private final Paint mPaint;
    private final float mLineHeight;

    public Font(final FontManager pFontManager, final ITexture pTexture, final Typeface pTypeface, final float pSize,
                final boolean pAntiAlias, final int pColor) {
        mFontManager = pFontManager;
        mTexture = pTexture;
        mPaint = new Paint();
        mPaint.setTypeface(pTypeface);
        mPaint.setTextSize(pSize);
        mPaint.setAntiAlias(pAntiAlias);
        mPaint.setColor(pColor);
        final Paint.FontMetrics metrics = mPaint.getFontMetrics();
        mLineHeight = (float) Math.ceil(Math.abs(metrics.ascent) + Math.abs(metrics.descent));
    }

    public float getLineHeight() {
        return mLineHeight;
    }

    /** Advance width of the string, spaces included. */
    public float measureText(final CharSequence pText) {
        return mPaint.measureText(pText, 0, pText.length());
    }

    public void load() {
        mTexture.load();
        mFontManager.loadFont(this);
    }
}
