// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.opengl.view;

import android.content.Context;
import android.view.View;

import org.andengine.engine.Engine;

/** A plain View in place of the GL surface: it is measured by the resolution policy and passes touches to the engine. */
public class RenderSurfaceView extends View {
    private Engine mEngine;

    public RenderSurfaceView(final Context pContext) {
        super(pContext);
    }

    public void setRenderer(final Engine pEngine) {
        mEngine = pEngine;
        pEngine.setSurfaceView(this);
        setOnTouchListener(pEngine);
    }

    @Override
    protected void onMeasure(final int pWidthMeasureSpec, final int pHeightMeasureSpec) {
        if (isInEditMode() || mEngine == null) {
            super.onMeasure(pWidthMeasureSpec, pHeightMeasureSpec);
            return;
        }
        mEngine.getEngineOptions().getResolutionPolicy().onMeasure(this, pWidthMeasureSpec, pHeightMeasureSpec);
    }

    public void setMeasuredDimensionProxy(final int pMeasuredWidth, final int pMeasuredHeight) {
        setMeasuredDimension(pMeasuredWidth, pMeasuredHeight);
    }
}
