package ru.rh1.king.media;

import ru.rh1.king.MainActivity;

/**
 * Turns on the engine vibrator once at construction; vibrate works only when the "vibration"
 * setting is on.
 */
public class VibratorHelper {
    private final MainActivity activity;

    public VibratorHelper(MainActivity game) {
        this.activity = game;
        this.activity.getEngine().enableVibrator(activity);
    }

    public void vibrate(int length) {
        // Off by default when the setting is missing.
        if (activity.getGameVars().getBoolPref("vibration", false))
            this.activity.getEngine().vibrate(length);
    }
}
