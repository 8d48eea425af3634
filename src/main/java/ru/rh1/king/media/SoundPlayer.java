/*
 * Loads three sound effects from the sounds asset folder when built, and plays one of them by
 * number while the "sound" setting, on by default, is enabled.
 */
package ru.rh1.king.media;

import java.io.IOException;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.Engine;

import ru.rh1.king.MainActivity;

public class SoundPlayer {
    private MainActivity activity = null;

    private Sound moveSound = null;
    private Sound shuffleSound = null;
    private Sound alertSound = null;

    public SoundPlayer(MainActivity game, Engine engine) {
        this.activity = game;

        /* Load sounds from assets into memory */
        SoundFactory.setAssetBasePath("sounds/");
        // SoundFactory's base path is static, so it applies to every later load. If a load fails,
        // that sound and the ones after it stay null, and playSound's catch absorbs the resulting
        // exception.
        try {
            moveSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), this.activity, "move.ogg");
            shuffleSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), this.activity, "shuffle.ogg");
            alertSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), this.activity, "alert.ogg");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void playSound(int sound) {
        if (!activity.getGameVars().getBoolPref("sound", true))
            return;

        try {
            // 1 plays the move sound, 2 shuffle and 3 alert; any other number plays nothing.
            switch (sound) {
                case 1:
                    moveSound.play();
                    break;

                case 2:
                    shuffleSound.play();
                    break;

                case 3:
                    alertSound.play();
                    break;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
