// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.audio.sound;

import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.ArrayList;

/** Owns the SoundPool the sounds are loaded into. */
public class SoundManager {
    private static final int MAX_SIMULTANEOUS_STREAMS_DEFAULT = 5;

    private final SoundPool mSoundPool;
    private final ArrayList<Sound> mSounds = new ArrayList<>();

    public SoundManager() {
        // The pool uses game-usage audio attributes, where AndEngine's SoundManager builds its
        // pool on the music stream.
        mSoundPool = new SoundPool.Builder()
                .setMaxStreams(MAX_SIMULTANEOUS_STREAMS_DEFAULT)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
                .build();
    }

    public SoundPool getSoundPool() {
        return mSoundPool;
    }

    public void add(final Sound pSound) {
        mSounds.add(pSound);
    }

    public void releaseAll() {
        for (final Sound sound : mSounds) {
            sound.release();
        }
        mSounds.clear();
        mSoundPool.release();
    }
}
