/*
 * Clips drawing of this rectangle and its children to a full-width horizontal strip of the screen
 * using the GL scissor test, and restores the previous scissor state afterwards.
 */
package ru.rh1.king.media;

import android.opengl.GLES20;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

import ru.rh1.king.MainActivity;

public class ScissorRectangle extends Rectangle {
    private final float screenHeight;
    private final float screenWidth;

    public ScissorRectangle(float pX, float pY, float pWidth, float pHeight,
                            VertexBufferObjectManager pVertexBufferObjectManager,
                            MainActivity activity) {
        super(pX, pY, pWidth, pHeight, pVertexBufferObjectManager);
        // The display size is read once, so a later change in size is not picked up.
        this.screenHeight = activity.getDisplayMetrics().heightPixels;
        this.screenWidth = activity.getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onManagedDraw(GLState pGLState, Camera pCamera) {
        boolean restore = pGLState.enableScissorTest();
        // update scale
        float scale = pCamera.getHeight() / screenHeight;
        // scale is camera units per pixel: a 1080 camera on a 2160-pixel screen gives 0.5, so the
        // strip starts 728 pixels from the bottom and is 1192 high.
        GLES20.glScissor(0, (int)(364 / scale), (int)screenWidth, (int)(596 / scale));
        super.onManagedDraw(pGLState, pCamera);
        // enableScissorTest returned the earlier state, which is put back here.
        pGLState.setScissorTestEnabled(restore);
    }
}
