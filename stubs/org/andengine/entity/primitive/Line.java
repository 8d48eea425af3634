// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.entity.primitive;

import org.andengine.entity.Entity;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/** A line from (x1, y1) to (x2, y2); its position is the first point. */
public class Line extends Entity {
    private final float mX2;
    private final float mY2;

    public Line(final float pX1, final float pY1, final float pX2, final float pY2,
                final VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX1, pY1);
        mX2 = pX2;
        mY2 = pY2;
    }
}
