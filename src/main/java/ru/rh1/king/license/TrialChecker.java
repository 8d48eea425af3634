package ru.rh1.king.license;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.rh1.king.MainActivity;
import ru.rh1.king.media.dialog.TrialDialog;

/**
 * Counts the 7-day trial on the device from the first run. The first-run time is stored once;
 * the days left are 7 less the whole days since then, never below 0. At 0 days the trial panel
 * hides Play, so only Buy and Quit remain.
 */
public class TrialChecker {

    private static final String FIRST_RUN_KEY = "trial_first_run";
    private static final int TRIAL_DAYS = 7;
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final MainActivity activity;

    public TrialChecker(final MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the days left from the stored first-run time. Returns false when none is stored yet.
     */
    public boolean restoreTrialState() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (!prefs.contains(FIRST_RUN_KEY))
            return false;
        // The default of 0 is never used, because contains() was checked just above.
        showDaysLeft(prefs.getLong(FIRST_RUN_KEY, 0));
        return true;
    }

    /**
     * Stores the first-run time if there is none yet and shows the days left. The trial is counted
     * here on the device; there is no trial server.
     */
    public void requestTrialStatus() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The time is written only when missing, so later calls never move the first-run time.
        if (!prefs.contains(FIRST_RUN_KEY))
            prefs.edit().putLong(FIRST_RUN_KEY, System.currentTimeMillis()).apply();
        // apply() updates the in-memory values at once, so this reads the time just stored rather
        // than the default.
        showDaysLeft(prefs.getLong(FIRST_RUN_KEY, System.currentTimeMillis()));
    }

    private void showDaysLeft(final long firstRun) {
        // Integer division counts whole days only. For 3.5 days gone, 7 - 3 = 4. For 8 days, 7 - 8
        // = -1.
        final long days = TRIAL_DAYS - (System.currentTimeMillis() - firstRun) / DAY_MILLIS;
        // The days text holds one character, so the value stays within 0..7.
        final int daysLeft = (int) Math.max(0, Math.min(TRIAL_DAYS, days));
        final TrialDialog panel = activity.getScenes().getBottomPanel();
        panel.setDaysText(String.valueOf(daysLeft));
        // Hiding Play also stops touches where it was drawn, so at 0 days only Buy and Quit act.
        panel.getPlayButton().setVisible(daysLeft > 0);
    }
}
