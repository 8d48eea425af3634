// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.entity.text;

import java.util.ArrayList;

import org.andengine.entity.shape.RectangularShape;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;

/**
 * A string measured with its Font: lines split at '\n' and, with AutoWrap.WORDS, at spaces
 * against the wrap width. Width is the widest line (or the wrap width when wrapping), height is
 * lines times the font's line height.
 */
public class Text extends RectangularShape {
    private final Font mFont;
    private CharSequence mText;
    private HorizontalAlign mHorizontalAlign = HorizontalAlign.LEFT;
    private AutoWrap mAutoWrap = AutoWrap.NONE;
    private float mAutoWrapWidth;
    private final ArrayList<CharSequence> mLines = new ArrayList<>();
    private final ArrayList<Float> mLineWidths = new ArrayList<>();

    public Text(final float pX, final float pY, final Font pFont, final CharSequence pText,
                final VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, 0, 0, pVertexBufferObjectManager);
        mFont = pFont;
        mText = pText;
        updateLines();
    }

    public CharSequence getText() {
        return mText;
    }

    /**
     * Any length is taken here; AndEngine throws OutOfCharactersException when new text exceeds
     * the character capacity fixed at construction.
     */
    public void setText(final CharSequence pText) {
        mText = pText;
        updateLines();
    }

    public void setHorizontalAlign(final HorizontalAlign pHorizontalAlign) {
        mHorizontalAlign = pHorizontalAlign;
        updateLines();
    }

    public void setAutoWrap(final AutoWrap pAutoWrap) {
        mAutoWrap = pAutoWrap;
        updateLines();
    }

    public void setAutoWrapWidth(final float pAutoWrapWidth) {
        mAutoWrapWidth = pAutoWrapWidth;
        updateLines();
    }

    private void updateLines() {
        mLines.clear();
        mLineWidths.clear();
        final String text = mText == null ? "" : mText.toString();
        for (final String paragraph : text.split("\n", -1)) {
            if (mAutoWrap == AutoWrap.WORDS) {
                wrapWords(paragraph);
            } else {
                addLine(paragraph);
            }
        }
        float maxWidth = 0;
        for (final Float lineWidth : mLineWidths) {
            maxWidth = Math.max(maxWidth, lineWidth);
        }
        final float width = mAutoWrap == AutoWrap.NONE ? maxWidth : mAutoWrapWidth;
        final int lines = mLines.size();
        final float height = lines * mFont.getLineHeight();
        setSize(width, height);
    }

    private void wrapWords(final String pParagraph) {
        final String[] words = pParagraph.split(" ", -1);
        String line = words[0];
        for (int i = 1; i < words.length; i++) {
            final String candidate = line + " " + words[i];
            if (words[i].length() > 0 && line.trim().length() > 0 && mFont.measureText(candidate) > mAutoWrapWidth) {
                addLine(line);
                line = words[i];
            } else {
                line = candidate;
            }
        }
        addLine(line);
    }

    private void addLine(final String pLine) {
        mLines.add(pLine);
        mLineWidths.add(mFont.measureText(pLine));
    }
}
