// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.engine.options.resolutionpolicy;

import android.view.View.MeasureSpec;

public abstract class BaseResolutionPolicy implements IResolutionPolicy {

    protected static void throwOnNotMeasureSpecEXACTLY(final int pWidthMeasureSpec, final int pHeightMeasureSpec) {
        if (MeasureSpec.getMode(pWidthMeasureSpec) != MeasureSpec.EXACTLY
                || MeasureSpec.getMode(pHeightMeasureSpec) != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("The view's width and height must both be exact");
        }
    }
}
