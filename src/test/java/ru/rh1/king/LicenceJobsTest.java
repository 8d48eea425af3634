/*
 * End-to-end licence checks run through the real activity under Robolectric: the splash-to-trial
 * start, the trial panel's Play and Quit, the purchase offer with the account pick and an unpaid
 * billing answer, and the path taken when the full-version item is owned. Each test reaches a
 * state mostly through taps and back presses via the Play helper, then checks the shown scene, the
 * input state number and which labels are visible. Ownership is set on BillingHelper before the
 * activity starts, because PurchaseManager reads it only once, in its constructor. Trial days are
 * driven by rewriting the stored first-run time and restarting.
 */
package ru.rh1.king;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.billing.BillingHelper;

import java.time.Duration;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import ru.rh1.king.media.GameMediaManager;

/** Jobs 1-3 of JOBS.md: the start, the trial panel, the purchase offer and the full version. */
@RunWith(RobolectricTestRunner.class)
public class LicenceJobsTest {

    /**
     * One day in milliseconds, the same value TrialChecker divides by, so offsets built from it
     * give whole-day counts there.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Puts the full-version item back to not owned after every test, so a test that marks it owned
     * does not change the start of later tests.
     */
    @After
    public void notOwned() {
        BillingHelper.setOwnedForTest("full_version", false);
    }

    @Test
    public void startShowsSplashLogoThenTrialPanel() {
        // The package is given a signature before the activity is built by hand here rather than
        // through Play.start().
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("ru.rh1.king");
        info.signatures = new Signature[] { new Signature("ru.rh1.king".getBytes()) };
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GameMediaManager scenes = activity.getScenes();
        // The looper clock is moved in two steps: at 1000 ms the splash scene still holds the
        // visible logo, and by 1800 ms the start has moved on to the trial panel (input state 16).
        idle(1000);
        assertSame(scenes.getSplashScene(), activity.getEngine().getScene());
        assertSame(scenes.getSplashScene(), scenes.getLogoSprite().getParent());
        assertTrue(scenes.getLogoSprite().isVisible());
        idle(800);
        assertSame(scenes.getTrialScene(), activity.getEngine().getScene());
        assertTrue(scenes.getBottomPanel().isVisible());
        assertEquals(16, activity.getInput().getState());
    }

    @Test
    public void fullVersionStartsAtMenuOrSavedGame() {
        // Owned before the start, so PurchaseManager's constructor sees the item and the trial
        // panel is skipped in favour of the main menu (state 2).
        BillingHelper.setOwnedForTest("full_version", true);
        Play play = Play.start();
        assertSame(play.activity.getScenes().getMainMenuScene(), play.activity.getEngine().getScene());
        assertEquals(2, play.activity.getInput().getState());
        play.tap(play.activity.getString(R.string.start_single));
        play.idle(3000);
        assertNotNull(play.activity.getGameVars().getState().lastEvent);
        // After a single game has begun (lastEvent set), a restart of an owned copy opens straight
        // on the table (state 1) with the trial panel hidden.
        play = play.restart();
        assertSame(play.activity.getScenes().getTableScene(), play.activity.getEngine().getScene());
        assertEquals(1, play.activity.getInput().getState());
        assertFalse(play.activity.getScenes().getBottomPanel().isVisible());
    }

    @Test
    public void trialPanelPlayContinuesAndQuitEnds() {
        Play play = Play.start();
        // On a first run TrialChecker stores the current time, so 0 whole days have passed and 7 -
        // 0 = 7 is shown.
        assertEquals("7", daysLeft(play));
        play.tap(play.activity.getString(R.string.play));
        assertSame(play.activity.getScenes().getMainMenuScene(), play.activity.getEngine().getScene());
        assertEquals(2, play.activity.getInput().getState());
        play.tap(play.activity.getString(R.string.start_single));
        play.idle(3000);
        // With a saved game, Play on the trial panel leads to the table instead of the menu.
        play = play.restart();
        assertSame(play.activity.getScenes().getTrialScene(), play.activity.getEngine().getScene());
        play.tap(play.activity.getString(R.string.play));
        assertSame(play.activity.getScenes().getTableScene(), play.activity.getEngine().getScene());
        assertEquals(1, play.activity.getInput().getState());
        play = play.restart();
        play.tap(play.activity.getString(R.string.quit));
        assertTrue(play.activity.isFinishing());
    }

    @Test
    public void purchaseOfferNotYetAndUnpaidPurchase() {
        Play play = Play.start();
        MainActivity activity = play.activity;
        Entity offer = activity.getScenes().getRulesPanel();
        // Buy opens the purchase offer (state 18); Not yet closes it and gives back the trial
        // panel (state 16).
        play.tap(activity.getString(R.string.buy));
        assertTrue(offer.isVisible());
        assertEquals(18, activity.getInput().getState());
        play.tap(activity.getString(R.string.btn_not_yet));
        assertFalse(offer.isVisible());
        assertEquals(16, activity.getInput().getState());

        play.tap(activity.getString(R.string.buy));
        ShadowActivity shadow = shadowOf(activity);
        // A cancelled account pick gives the offer back.
        tapIn(play, offer, activity.getString(R.string.btn_purchase));
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // 66678 is the account pick; the billing flow that follows it uses 66679, so this result
        // is the pick's.
        assertEquals(66678, pick.requestCode);
        assertTrue(play.shows(activity.getString(R.string.purchase_notice_processing)));
        // A cancelled pick ends the processing notice but leaves the offer open in state 18.
        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        play.idle(100);
        assertFalse(play.shows(activity.getString(R.string.purchase_notice_processing)));
        assertEquals(18, activity.getInput().getState());

        tapIn(play, offer, activity.getString(R.string.btn_purchase));
        pick = shadow.getNextStartedActivityForResult();
        assertEquals(66678, pick.requestCode);
        // An accepted pick runs the billing flow; here billing answers not owned, so the listener
        // in PurchaseManager ends processing and shows the failure text, and the full-version flag
        // stays false.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("authAccount", "a@b"));
        play.idle(100);
        assertFalse(offer.isVisible());
        assertTrue(play.shows(activity.getString(R.string.play_market_purchase_failed_billing_unavailable)));
        assertFalse(activity.getAuthManager().hasFullVersion());
        // OK on the message returns to the trial panel with Play still shown, as days are left.
        play.tap(activity.getString(R.string.ok));
        assertFalse(play.shows(activity.getString(R.string.play_market_purchase_failed_billing_unavailable)));
        assertEquals(16, activity.getInput().getState());
        assertSame(activity.getScenes().getTrialScene(), activity.getEngine().getScene());
        assertTrue(play.shows(activity.getString(R.string.play)));
    }

    @Test
    public void ownedItemSkipsTrialAndAboutSaysFullVersion() {
        BillingHelper.setOwnedForTest("full_version", true);
        Play play = Play.start();
        MainActivity activity = play.activity;
        assertSame(activity.getScenes().getMainMenuScene(), activity.getEngine().getScene());
        assertFalse(activity.getScenes().getBottomPanel().isVisible());
        play.tap(activity.getString(R.string.settings));
        // An owned copy has no full-version row in the settings list.
        assertFalse(play.shows(activity.getString(R.string.pref_full_version_title)));
        // The About row lies below the screen: drag the list up first.
        activity.getEngine().onTouchEvent(TouchEvent.obtain(960, 900, TouchEvent.ACTION_DOWN, 0, null));
        // Moves from 900 up to 140 in 40-pixel steps, 20 moves, then releases at 100; the 3000 ms
        // idle lets the scroll settle before the About row's position is checked.
        for (float y = 900; y > 100; y -= 40)
            activity.getEngine().onTouchEvent(TouchEvent.obtain(960, y, TouchEvent.ACTION_MOVE, 0, null));
        activity.getEngine().onTouchEvent(TouchEvent.obtain(960, 100, TouchEvent.ACTION_UP, 0, null));
        play.idle(3000);
        assertTrue(Play.sceneXY(play.find(activity.getString(R.string.pref_about_title)))[1] < 1000);
        play.tap(activity.getString(R.string.pref_about_title));
        // About for an owned copy shows the thank-you text in place of the trial text.
        assertTrue(play.shows(activity.getString(R.string.full_version_thank_you)));
        assertFalse(play.shows(activity.getString(R.string.trial_version)));
    }

    /** Days left: 7 on the first run, the first-run time kept, fewer as days pass, 0 hides Play. */
    @Test
    public void trialCountsDaysFromTheFirstRun() {
        Play play = Play.start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(play.activity);
        assertEquals("7", daysLeft(play));
        // The stored first-run time must lie within a day of now.
        long firstRun = prefs.getLong("trial_first_run", 0);
        assertTrue(Math.abs(System.currentTimeMillis() - firstRun) < DAY);
        play = play.restart();
        // A restart keeps the stored time, because TrialChecker writes it only when the key is
        // absent.
        assertEquals(firstRun, prefs.getLong("trial_first_run", 0));
        assertEquals("7", daysLeft(play));

        // 3.5 days back: (now - firstRun) / DAY drops the half day, so 7 - 3 = 4.
        prefs.edit().putLong("trial_first_run", System.currentTimeMillis() - 3 * DAY - DAY / 2).commit();
        play = play.restart();
        assertEquals("4", daysLeft(play));
        assertTrue(play.shows(play.activity.getString(R.string.play)));

        // 8 days back gives 7 - 8 = -1, which showDaysLeft clamps to 0 and hides Play.
        prefs.edit().putLong("trial_first_run", System.currentTimeMillis() - 8 * DAY).commit();
        play = play.restart();
        assertEquals("0", daysLeft(play));
        assertFalse(play.shows(play.activity.getString(R.string.play)));
        assertTrue(play.shows(play.activity.getString(R.string.buy)));
        assertTrue(play.shows(play.activity.getString(R.string.quit)));
        // Touching where Play was drawn does nothing.
        float[] xy = Play.sceneXY(play.activity.getScenes().getBottomPanel().getPlayButton());
        // A touch inside where Play sat does nothing: the scene and state 16 stay.
        play.touch(xy[0] + 20, xy[1] + 20);
        assertSame(play.activity.getScenes().getTrialScene(), play.activity.getEngine().getScene());
        assertEquals(16, play.activity.getInput().getState());
    }

    /**
     * Advances the main looper's clock so delayed posts (splash timing, animations) run.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Takes the text that comes right after the days-left label in the order play.texts() gives,
     * which must put the number next; a missing label gives index -1 and so reads the first text.
     */
    private static String daysLeft(Play play) {
        List<String> texts = play.texts();
        return texts.get(texts.indexOf(play.activity.getString(R.string.days_left)) + 1);
    }

    /** Taps the visible text with that label inside the given entity (labels repeat across dialogs). */
    private static void tapIn(Play play, Entity root, String label) {
        // Taps the centre of the matched label, since labels such as OK repeat across dialogs and
        // a global tap could hit another one.
        Text text = findIn(root, label);
        assertNotNull("No \"" + label + "\" in the dialog", text);
        float[] xy = Play.sceneXY(text);
        play.touch(xy[0] + text.getWidth() / 2, xy[1] + text.getHeight() / 2);
    }

    /**
     * Depth-first search that skips any hidden subtree, so labels of closed dialogs never match;
     * it returns the first match in tree order, unlike BackKeyTest's last(), which keeps the last.
     */
    private static Text findIn(Entity e, String label) {
        if (!e.isVisible())
            return null;
        if (e instanceof Text && ((Text) e).getText().toString().equals(label))
            return (Text) e;
        for (int i = 0; i < e.getChildCount(); i++) {
            Text found = findIn((Entity) e.getChildByIndex(i), label);
            if (found != null)
                return found;
        }
        return null;
    }
}
