// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.ui.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.IGameInterface;

/**
 * onCreate builds the engine from onCreateEngineOptions() and shows a RenderSurfaceView measured by
 * the resolution policy. The first onResume (the surface is there) runs onCreateResources,
 * onCreateScene and onPopulateScene in order through their callbacks, then starts the engine;
 * onPause stops it and later resumes start it again.
 */
public abstract class BaseGameActivity extends Activity implements IGameInterface {
    protected Engine mEngine;
    protected RenderSurfaceView mRenderSurfaceView;
    private boolean mGameCreated;

    @Override
    protected void onCreate(final Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        final EngineOptions engineOptions = onCreateEngineOptions();
        // The engine is built directly here, while AndEngine builds it through an overridable
        // onCreateEngine(EngineOptions).
        mEngine = new Engine(engineOptions);
        if (engineOptions.isFullscreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // This is always sensor landscape, whatever orientation the engine options ask for;
        // AndEngine applies the screen orientation given in the options.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        mRenderSurfaceView = new RenderSurfaceView(this);
        mRenderSurfaceView.setRenderer(mEngine);
        setContentView(mRenderSurfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mGameCreated) {
            mGameCreated = true;
            onCreateGame();
        } else {
            mEngine.start();
        }
    }

    private void onCreateGame() {
        final OnPopulateSceneCallback onPopulateSceneCallback = new OnPopulateSceneCallback() {
            @Override
            public void onPopulateSceneFinished() {
                mEngine.start();
            }
        };
        final OnCreateSceneCallback onCreateSceneCallback = new OnCreateSceneCallback() {
            @Override
            public void onCreateSceneFinished(final Scene pScene) {
                mEngine.setScene(pScene);
                try {
                    onPopulateScene(pScene, onPopulateSceneCallback);
                } catch (final Exception e) {
                    throw new RuntimeException("onPopulateScene failed", e);
                }
            }
        };
        final OnCreateResourcesCallback onCreateResourcesCallback = new OnCreateResourcesCallback() {
            @Override
            public void onCreateResourcesFinished() {
                try {
                    onCreateScene(onCreateSceneCallback);
                } catch (final Exception e) {
                    throw new RuntimeException("onCreateScene failed", e);
                }
            }
        };
        // A failing step is rethrown here and breaks onResume; AndEngine logs the error instead.
        try {
            onCreateResources(onCreateResourcesCallback);
        } catch (final Exception e) {
            throw new RuntimeException("onCreateResources failed", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mEngine.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This only stops the engine; AndEngine also destroys it and calls onDestroyResources and
        // onGameDestroyed.
        mEngine.stop();
    }

    public Engine getEngine() {
        return mEngine;
    }

    public VertexBufferObjectManager getVertexBufferObjectManager() {
        return mEngine.getVertexBufferObjectManager();
    }

    public TextureManager getTextureManager() {
        return mEngine.getTextureManager();
    }

    public FontManager getFontManager() {
        return mEngine.getFontManager();
    }

    public void toastOnUIThread(final CharSequence pText) {
        toastOnUIThread(pText, Toast.LENGTH_LONG);
    }

    public void toastOnUIThread(final CharSequence pText, final int pDuration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseGameActivity.this, pText, pDuration).show();
            }
        });
    }
}
