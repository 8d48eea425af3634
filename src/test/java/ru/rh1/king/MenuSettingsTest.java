/*
 * Drives the main menu, the settings list and its dialogs, the on-screen keyboard and the rate
 * prompt through touches at fixed scene coordinates, checking preferences written, the input state
 * number and what is shown. Most tests begin from the trial start and tap Play to reach the menu,
 * then Settings; row positions assume the list is unscrolled unless a drag moves it. Games are
 * started and given idle time so a game in progress exists before restart questions are checked.
 */
package ru.rh1.king;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.android.billing.BillingHelper;

import org.andengine.input.touch.TouchEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


/** Jobs 4, 9 and 10: the main menu, the settings screen with its dialogs, and the rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class MenuSettingsTest {

    /**
     * Starts on a fresh trial and taps Play, which with no saved game opens the main menu.
     */
    private static Play menu() {
        Play p = Play.start();
        p.tap(p.activity.getString(R.string.play));
        return p;
    }

    private static String s(Play p, int id) {
        return p.activity.getString(id);
    }

    private static SharedPreferences prefs(Play p) {
        return PreferenceManager.getDefaultSharedPreferences(p.activity);
    }

    private static int state(Play p) {
        return p.activity.getInput().getState();
    }

    private static Play settings() {
        Play p = menu();
        p.tap(s(p, R.string.settings));
        assertSame(p.activity.getScenes().getSettingsScene(), p.activity.getEngine().getScene());
        return p;
    }

    /** Taps the settings row that starts at content y (rows are 160 high) while the list is at the top. */
    private static void row(Play p, float top) {
        p.touch(960, top + 80);
    }

    /** A finger drag on the shown scene from y0 to y1, then time for the fling to settle. */
    private static void drag(Play p, float y0, float y1) {
        p.activity.getEngine().onTouchEvent(TouchEvent.obtain(960, y0, TouchEvent.ACTION_DOWN, 0, null));
        for (float y = y0; y > y1; y -= 40)
            p.activity.getEngine().onTouchEvent(TouchEvent.obtain(960, y, TouchEvent.ACTION_MOVE, 0, null));
        p.activity.getEngine().onTouchEvent(TouchEvent.obtain(960, y1, TouchEvent.ACTION_UP, 0, null));
        p.idle(3000);
    }

    /**
     * A non-null lastEvent is taken as a game in progress.
     */
    private static boolean lastEventSet(Play p) {
        return p.activity.getGameVars().getState().lastEvent != null;
    }

    @Test
    public void mainMenuButtons() {
        Play p = menu();
        assertSame(p.activity.getScenes().getMainMenuScene(), p.activity.getEngine().getScene());
        p.tap(s(p, R.string.settings));
        assertEquals(4, state(p));
        assertTrue(p.shows(s(p, R.string.pref_sound_title)));
        p.back();
        assertSame(p.activity.getScenes().getMainMenuScene(), p.activity.getEngine().getScene());
        // Multiplayer first shows the slow-network notice; back closes it.
        p.tap(s(p, R.string.start_multi));
        assertTrue(p.shows(s(p, R.string.slow_network_message)));
        p.back();
        assertFalse(p.shows(s(p, R.string.slow_network_message)));
        // quit: 120x163 button at x 1196, y 790
        p.touch(1256, 871);
        assertTrue(p.shows(s(p, R.string.quit_game_text)));
        p.tap(s(p, R.string.no));
        assertFalse(p.shows(s(p, R.string.quit_game_text)));
        assertEquals(2, state(p));
        assertFalse(p.activity.isFinishing());
        p.tap(s(p, R.string.start_single));
        assertSame(p.activity.getScenes().getTableScene(), p.activity.getEngine().getScene());
        assertEquals(1, state(p));
        // The idle gives the single game time to begin, so back returns to a menu with a game to
        // go back to.
        p.idle(2000);
        p.back();
        assertSame(p.activity.getScenes().getMainMenuScene(), p.activity.getEngine().getScene());
        p.touch(1256, 871);
        p.tap(s(p, R.string.yes));
        assertTrue(p.activity.isFinishing());
    }

    @Test
    public void settingsTogglesWriteTheirPreferences() {
        Play p = settings();
        Vibrator vibrator = (Vibrator) p.activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Sound off writes false and, with vibration still off, no vibration; after vibration is
        // on, the next row touch vibrates for 50 ms.
        row(p, 800);    // sound
        assertFalse(prefs(p).getBoolean("sound", true));
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        row(p, 960);    // vibration on: the next touch vibrates
        assertTrue(prefs(p).getBoolean("vibration", false));
        row(p, 800);
        assertTrue(prefs(p).getBoolean("sound", false));
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        // kings count as boys: asks first
        row(p, 400);
        assertEquals(7, state(p));
        p.tap(s(p, R.string.yes));
        assertEquals(4, state(p));
        assertFalse(prefs(p).getBoolean("gameplay_kings_are_boys", true));
        assertEquals(s(p, R.string.game_restarted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "w2400dp-h1080dp-land-mdpi")
    public void settingsRowsAnswerWhereTheyAreShownOnAWideScreen() {
        // Owned only for the start so it skips the trial panel, and cleared at once because this
        // class has no after-test reset.
        BillingHelper.setOwnedForTest("full_version", true);
        Play p = Play.start();
        BillingHelper.setOwnedForTest("full_version", false);
        p.tap(s(p, R.string.settings));
        // On this wide screen the scene is drawn 108 pixels down, so the touch adds that offset;
        // landing 60 into the sound row changes sound and leaves vibration, the next row,
        // untouched.
        float top = p.activity.getResolutionPolicy().getOffsetY();
        assertEquals(108, top, 0.5);
        p.touch(960, top + 800 + 60);                // sound, below the top of its row
        assertFalse(prefs(p).getBoolean("sound", true));
        assertFalse(prefs(p).getBoolean("vibration", false));
    }

    @Test
    public void difficultyAndGameTypeDialogs() {
        Play p = settings();
        row(p, 80);
        assertEquals(6, state(p));
        // Choice centres: the dialog at 560, a 150-wide choice at 220 within it, plus half its
        // size; Save writes difficulty 0, while Cancel after another choice keeps 0.
        p.touch(560 + 220 + 75, 375 + 60 + 75);     // first choice
        p.tap(s(p, R.string.save));
        assertEquals(4, state(p));
        assertEquals(0, prefs(p).getInt("difficulty", 1));
        row(p, 80);
        p.touch(560 + 430 + 75, 375 + 60 + 75);
        p.tap(s(p, R.string.cancel));
        assertEquals(4, state(p));
        assertEquals(0, prefs(p).getInt("difficulty", 1));
        // game type restarts the game, so it asks first, then opens its picker
        row(p, 240);
        assertEquals(7, state(p));
        p.tap(s(p, R.string.yes));
        assertEquals(8, state(p));
        p.touch(560 + 590 + 75, 340 + 60 + 75);     // third type
        p.tap(s(p, R.string.save));
        assertEquals(4, state(p));
        assertEquals(2, prefs(p).getInt("game_type", 0));
        // Back from settings returns to the main menu (state 2).
        p.back();
        assertEquals(2, state(p));
    }

    @Test
    public void scrollNamesKeyboardAboutAndFullVersion() throws InterruptedException {
        Play p = settings();
        // Before scrolling, y 600 lies in the must-play-king row, which asks the restart question.
        p.touch(960, 600);                           // before the drag 600 is must-play-king
        assertEquals(7, state(p));
        p.back();
        drag(p, 900, 100);
        // the list now ends at the screen bottom (1680 - 1080 = 600 scrolled): player names at 520
        p.touch(960, 1120 - 600 + 80);
        assertEquals(13, state(p));
        assertTrue(p.shows(s(p, R.string.player1_name)));
        p.touch(460 + 800 + 75, 250 + 60 + 40);     // edit player 1
        assertEquals(10, state(p));
        float kx = 160, ky = 175;
        // Eight backspaces empty the field before typing.
        for (int i = 0; i < 8; i++)                  // backspace of the latin keys
            p.touch(kx + 1224 + 80, ky + 265 + 253 + 55);
        p.tap("A");                                  // latin, shift on for the first letter
        p.tap("b");
        // backspace held, then the finger slides onto the mode key and stays there: nothing more goes
        float[] en = p.centre("en");
        p.activity.getEngine().onTouchEvent(TouchEvent.obtain(kx + 1224 + 80, ky + 265 + 253 + 55, TouchEvent.ACTION_DOWN, 0, null));
        p.activity.getEngine().onTouchEvent(TouchEvent.obtain(en[0], en[1], TouchEvent.ACTION_MOVE, 0, null));
        Thread.sleep(600);                           // the repeat counts by the wall clock
        p.idle(300);
        p.activity.getEngine().onTouchEvent(TouchEvent.obtain(en[0], en[1], TouchEvent.ACTION_UP, 0, null));
        assertFalse(p.shows("en"));                  // -> digits
        p.tap("7");
        p.tap("#$");                                 // -> cyrillic
        // The shift state on the cyrillic layout is not fixed here, so either case is accepted and
        // then expected in the name.
        String ya = p.shows("Я") ? "Я" : "я";
        p.tap(ya);
        p.touch(kx + 1451 + 95, ky + 649 + 55);      // ok key
        assertEquals(13, state(p));
        // The OK key saves the name to preferences and returns to the names dialog (state 13).
        assertEquals("Ab7" + ya, prefs(p).getString("player_name_1", null));
        assertTrue(p.shows("Ab7" + ya));
        p.tap(s(p, R.string.btn_ok));
        assertEquals(4, state(p));
        assertEquals("Ab7" + ya, p.activity.getGameVars().getPlayerName(1, p.activity));
        // about
        p.touch(960, 1360 - 600 + 80);
        assertEquals(5, state(p));
        assertTrue(p.shows(s(p, R.string.trial_version)));
        p.tap(s(p, R.string.ok));
        assertEquals(4, state(p));
        // full version: the purchase offer on the trial panel
        p.touch(960, 1520 - 600 + 80);
        assertEquals(16, state(p));
        assertSame(p.activity.getScenes().getTrialScene(), p.activity.getEngine().getScene());
    }

    @Test
    public void restartTogglesEndTheGameOnlyWhenConfirmed() {
        Play p = menu();
        p.tap(s(p, R.string.start_single));
        p.idle(2000);
        p.back();
        assertTrue(lastEventSet(p));
        p.tap(s(p, R.string.settings));
        row(p, 400);
        // NO keeps the toggle on and the game in progress.
        p.tap(s(p, R.string.no));
        assertEquals(4, state(p));
        assertTrue(prefs(p).getBoolean("gameplay_kings_are_boys", false));
        assertTrue(lastEventSet(p));
        // game type: yes to the question, then cancel in the picker keeps the game
        row(p, 240);
        p.tap(s(p, R.string.yes));
        p.tap(s(p, R.string.cancel));
        assertEquals(4, state(p));
        assertEquals(0, prefs(p).getInt("game_type", -1));
        assertTrue(lastEventSet(p));
        // answered once in this visit: the toggle now changes at once and ends the game
        row(p, 400);
        assertEquals(4, state(p));
        assertFalse(prefs(p).getBoolean("gameplay_kings_are_boys", true));
        assertFalse(lastEventSet(p));
        // back on the menu, back no longer returns to a game but asks to quit
        p.back();
        p.back();
        assertTrue(p.shows(s(p, R.string.quit_game_text)));
    }

    /**
     * The counter is set to 4 before the game, so this game is the fifth and brings the rate
     * prompt (state 21).
     */
    private static Play fifthGame() {
        Play p = Play.start();
        prefs(p).edit().putInt("singlePlayerCounter", 4).commit();
        p.tap(s(p, R.string.play));
        p.tap(s(p, R.string.start_single));
        p.idle(2000);
        return p;
    }

    @Test
    public void rateOpensTheStorePage() {
        Play p = fifthGame();
        assertEquals(21, state(p));
        // A store activity is registered for the market link so the Rate tap has an activity to
        // start; the test then checks the started intent's action and link.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ru.rh1.king"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Details";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(market, store);
        p.tap(s(p, R.string.rate));
        Intent started = shadowOf(p.activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(market.getData(), started.getData());
        // After Rate the prompt closes and the table takes input again (state 1).
        assertEquals(1, state(p));
        assertFalse(p.shows(s(p, R.string.rate)));
    }

    @Test
    public void notYetClosesTheRatePrompt() {
        Play p = fifthGame();
        assertTrue(p.shows(s(p, R.string.rate)));
        // Not yet starts no activity.
        p.tap(s(p, R.string.not_yet));
        assertFalse(p.shows(s(p, R.string.rate)));
        assertEquals(1, state(p));
        assertNull(shadowOf(p.activity).getNextStartedActivity());
        // the sixth game asks no more
        p.back();
        p.tap(s(p, R.string.start_single));
        p.tap(s(p, R.string.yes));
        p.idle(2000);
        assertFalse(p.shows(s(p, R.string.rate)));
    }
}
