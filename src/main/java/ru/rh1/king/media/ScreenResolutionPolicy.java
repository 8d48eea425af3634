/*
 * Sizes the render surface to the 1920 by 1080 design aspect while covering the whole display, so
 * part of the design space can fall off screen, and records which part stays visible. The first
 * measure fits the display's limiting dimension and stores the visible design range as offsetX to
 * maxX and offsetY to maxY. Later measures reuse the stored size. Layout code reads these bounds,
 * as MainMenuScene does with getOffsetY.
 */
package ru.rh1.king.media;

import android.util.DisplayMetrics;

import org.andengine.engine.options.resolutionpolicy.BaseResolutionPolicy;
import org.andengine.opengl.view.RenderSurfaceView;

import ru.rh1.king.MainActivity;

public class ScreenResolutionPolicy extends BaseResolutionPolicy {
    private final float designWidth;
    private final float designHeight;
    private float offsetX;
    private float offsetY;
    private float maxX;
    private float maxY;
    private float scaledWidth;
    private float scaledHeight;
    /**
     * Once true, later measures reuse the stored surface size, even if the display metrics fetched
     * then differ.
     */
    private boolean measured;
    private final MainActivity activity;

    public ScreenResolutionPolicy(MainActivity activity) {
        this.activity = activity;
        designWidth = 1920;
        designHeight = 1080;
        measured = false;
    }

    public float getOffsetX() { return offsetX; }
    public float getMaxX() { return maxX; }
    public float getMaxY() { return maxY; }
    public float getOffsetY() { return offsetY; }

    @Override
    public void onMeasure(RenderSurfaceView pRenderSurfaceView,
                          int pWidthMeasureSpec, int pHeightMeasureSpec) {
        // Throws unless both measure specs are EXACTLY.
        BaseResolutionPolicy.throwOnNotMeasureSpecEXACTLY(pWidthMeasureSpec, pHeightMeasureSpec);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // maintain aspect ratio to display maximum game area
        if(measured) {
            // avoid re-measure
            pRenderSurfaceView.setMeasuredDimensionProxy(
                    Math.round(scaledWidth), Math.round(scaledHeight));
        }
        else {
            // scale is design units per display pixel.
            float scale = 0.0f;
            int displayWidth = displaymetrics.widthPixels;
            int displayHeight = displaymetrics.heightPixels;
            float displayAspect = designWidth / designHeight;
            // Example of a narrower screen: for 1440 by 1080, the surface is 1920 by 1080 with
            // scale 1, and the visible design range is x 240 to 1680 and y 0 to 1080.
            if ((float)displayWidth / displayHeight < displayAspect) {
                // screen narrower than the design aspect
                scaledWidth = displayHeight * displayAspect;
                scaledHeight = displayHeight;
                scale = designHeight / scaledHeight;
            }
            else {
                // screen at least as wide as the design aspect
                scaledHeight = displayWidth / displayAspect;
                // Example of a wider screen: for 2400 by 1080, the surface is 2400 by 1350 with
                // scale 0.8, and the visible range is x 0 to 1920 and y 108 to 972.
                scaledWidth = displayWidth;
                scale = designWidth / scaledWidth;
            }
            float sceneWidth = displayWidth * scale;
            float sceneHeight = displayHeight * scale;
            offsetX = (designWidth - sceneWidth) / 2f;
            maxX = offsetX + sceneWidth;
            offsetY = (designHeight - sceneHeight) / 2f;
            maxY = offsetY + sceneHeight;
            measured = true;
            pRenderSurfaceView.setMeasuredDimensionProxy(
                    Math.round(scaledWidth), Math.round(scaledHeight));
        }
    }
}
