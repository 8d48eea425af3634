// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.view.RenderSurfaceView;

/**
 * Holds the current scene and the update handlers. While started, it updates once per frame
 * (every 16 ms) on the main looper, holding the engine lock: engine update handlers first, then
 * the current scene. Touches given to {@link #onTouchEvent(TouchEvent)} (scene coordinates) or
 * {@link #onTouch(View, MotionEvent)} (surface pixels) go to the current scene.
 */
public class Engine implements View.OnTouchListener {
    public static final long FRAME_MILLIS = 16;

    public static class EngineLock extends ReentrantLock {
        public EngineLock(final boolean pFair) {
            super(pFair);
        }
    }

    private final EngineOptions mEngineOptions;
    private final EngineLock mEngineLock = new EngineLock(false);
    private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<>();
    private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
    private final TextureManager mTextureManager = new TextureManager();
    private final FontManager mFontManager = new FontManager();
    private final SoundManager mSoundManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            final long now = SystemClock.uptimeMillis();
            final float secondsElapsed = (now - mLastTick) / 1000f;
            mLastTick = now;
            mHandler.postDelayed(this, FRAME_MILLIS);
            onUpdate(secondsElapsed);
        }
    };
    private RenderSurfaceView mSurfaceView;
    private Scene mScene;
    private Vibrator mVibrator;
    private boolean mRunning;
    private long mLastTick;

    public Engine(final EngineOptions pEngineOptions) {
        mEngineOptions = pEngineOptions;
        mSoundManager = pEngineOptions.getAudioOptions().needsSound() ? new SoundManager() : null;
    }

    public EngineOptions getEngineOptions() {
        return mEngineOptions;
    }

    public void setSurfaceView(final RenderSurfaceView pSurfaceView) {
        mSurfaceView = pSurfaceView;
    }

    public EngineLock getEngineLock() {
        return mEngineLock;
    }

    public synchronized void start() {
        if (!mRunning) {
            mRunning = true;
            mLastTick = SystemClock.uptimeMillis();
            mHandler.postDelayed(mFrame, FRAME_MILLIS);
        }
    }

    public synchronized void stop() {
        if (mRunning) {
            mRunning = false;
            mHandler.removeCallbacks(mFrame);
        }
    }

    /** One frame: engine update handlers, then the current scene, under the engine lock. */
    public void onUpdate(final float pSecondsElapsed) {
        mEngineLock.lock();
        try {
            for (int i = mUpdateHandlers.size() - 1; i >= 0; i--) {
                if (i < mUpdateHandlers.size()) {
                    mUpdateHandlers.get(i).onUpdate(pSecondsElapsed);
                }
            }
            if (mScene != null) {
                mScene.onUpdate(pSecondsElapsed);
            }
        } finally {
            mEngineLock.unlock();
        }
    }

    public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
        mUpdateHandlers.add(pUpdateHandler);
    }

    public void unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
        mUpdateHandlers.remove(pUpdateHandler);
    }

    public void clearUpdateHandlers() {
        mUpdateHandlers.clear();
    }

    /** Nothing is drawn, so no draw handler is ever registered. */
    public void clearDrawHandlers() {
    }

    public Scene getScene() {
        return mScene;
    }

    public void setScene(final Scene pScene) {
        mScene = pScene;
    }

    public VertexBufferObjectManager getVertexBufferObjectManager() {
        return mVertexBufferObjectManager;
    }

    public TextureManager getTextureManager() {
        return mTextureManager;
    }

    public FontManager getFontManager() {
        return mFontManager;
    }

    public SoundManager getSoundManager() {
        // Null when sound is not needed; AndEngine throws here instead.
        return mSoundManager;
    }

    public boolean enableVibrator(final Context pContext) {
        mVibrator = (Vibrator) pContext.getSystemService(Context.VIBRATOR_SERVICE);
        return mVibrator != null;
    }

    public void vibrate(final long pMilliseconds) {
        mVibrator.vibrate(pMilliseconds);
    }

    /** Surface touch from the RenderSurfaceView: converted to scene coordinates and dispatched. */
    @Override
    public boolean onTouch(final View pView, final MotionEvent pMotionEvent) {
        final TouchEvent touchEvent = TouchEvent.obtain(pMotionEvent.getX(), pMotionEvent.getY(),
                pMotionEvent.getActionMasked(), pMotionEvent.getPointerId(pMotionEvent.getActionIndex()), pMotionEvent);
        mEngineOptions.getCamera().convertSurfaceToSceneTouchEvent(touchEvent, pView.getWidth(), pView.getHeight());
        return onTouchEvent(touchEvent);
    }

    /**
     * Dispatches a touch given in scene (camera) coordinates to the current scene, under the engine
     * lock. A touch without a MotionEvent gets one in surface pixels, for the scroll detectors.
     */
    public boolean onTouchEvent(final TouchEvent pSceneTouchEvent) {
        // AndEngine's onTouchEvent takes surface coordinates and converts them itself; this one
        // expects scene coordinates.
        if (pSceneTouchEvent.getMotionEvent() == null) {
            final long now = SystemClock.uptimeMillis();
            float sx = pSceneTouchEvent.getX();
            float sy = pSceneTouchEvent.getY();
            if (mSurfaceView != null && mSurfaceView.getWidth() > 0 && mSurfaceView.getHeight() > 0) {
                sx = (sx - mEngineOptions.getCamera().getXMin()) * mSurfaceView.getWidth() / mEngineOptions.getCamera().getWidth();
                sy = (sy - mEngineOptions.getCamera().getYMin()) * mSurfaceView.getHeight() / mEngineOptions.getCamera().getHeight();
            }
            pSceneTouchEvent.setMotionEvent(MotionEvent.obtain(now, now, pSceneTouchEvent.getAction(), sx, sy, 0));
        }
        mEngineLock.lock();
        try {
            return mScene != null && mScene.onSceneTouchEvent(pSceneTouchEvent);
        } finally {
            mEngineLock.unlock();
        }
    }
}
