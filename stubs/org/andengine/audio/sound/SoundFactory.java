// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.audio.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.IOException;

/** Sounds from assets/ under the base path, loaded into the SoundManager's SoundPool. */
public class SoundFactory {
    private static String sAssetBasePath = "";

    public static void setAssetBasePath(final String pAssetBasePath) {
        // Unchecked here; AndEngine throws unless the path is empty or ends in a slash.
        sAssetBasePath = pAssetBasePath;
    }

    public static Sound createSoundFromAsset(final SoundManager pSoundManager, final Context pContext, final String pAssetPath)
            throws IOException {
        final String path = sAssetBasePath + pAssetPath;
        final Sound sound;
        try (AssetFileDescriptor fd = pContext.getAssets().openFd(path)) {
            sound = new Sound(pSoundManager, pSoundManager.getSoundPool().load(fd, 1));
        }
        pSoundManager.add(sound);
        return sound;
    }
}
