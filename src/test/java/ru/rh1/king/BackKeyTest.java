package ru.rh1.king;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import java.time.Duration;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import ru.rh1.king.media.GameMediaManager;
import ru.rh1.king.media.MainMenuScene;
import ru.rh1.king.media.PreferencesMenu;
import ru.rh1.king.media.dialog.AboutDialog;
import ru.rh1.king.media.dialog.NameEntryDialog;

/** Job 11: the back key in every state BackKeyHandler handles (0-22), reached as a person would. */
@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {

    // main-menu buttons: 732x163 TitleButtons at x 594
    private static final float MENU_X = 594 + 366, SINGLE_Y = 200 + 81, MULTI_Y = 390 + 81, SETTINGS_Y = 580 + 81;

    /**
     * Set by each test, through toMenu or Play.start, before any helper below is used.
     */
    private Play play;

    private MainActivity a() { return play.activity; }
    private GameMediaManager scenes() { return a().getScenes(); }
    private MainMenuScene menu() { return scenes().getMainMenu(); }
    private PreferencesMenu settings() { return scenes().getPreferencesMenu(); }
    private String s(int id) { return a().getString(id); }

    /**
     * The input state and the engine's scene are checked together; the same state number appears
     * with different dialogs open.
     */
    private void check(int state, Scene scene) {
        assertEquals("back-key state", state, a().getInput().getState());
        assertSame("scene shown", scene, a().getEngine().getScene());
    }

    /**
     * While a dialog is open it receives the scene's touches. The scene's touch listener is
     * asserted by identity.
     */
    private void listens(Scene scene, IOnSceneTouchListener listener) {
        assertSame("touch listener", listener, scene.getOnSceneTouchListener());
    }

    private void opened(int state, Scene scene, Entity dialog) {
        check(state, scene);
        assertTrue("dialog shown", dialog.isVisible());
    }

    /** Back: the state after, the scene shown, the dialog hidden, touches given back. */
    private void backCloses(Entity dialog, int state, Scene scene, IOnSceneTouchListener listener) {
        // One back press, then the state and scene it returns to, with the dialog hidden and
        // touches handed back.
        play.back();
        check(state, scene);
        assertFalse("dialog hidden", dialog.isVisible());
        listens(scene, listener);
    }

    private void toMenu() {
        play = Play.start();
        play.tap(s(R.string.play));
        check(2, scenes().getMainMenuScene());
    }

    private void send(float x, float y, int action) {
        a().getEngine().onTouchEvent(TouchEvent.obtain(x, y, action, 0, null));
    }

    /** Taps the last visible text with this label under root (dialogs drawn over others). */
    private void tapIn(IEntity root, String label) {
        // Searches only under root, because the same label can appear in dialogs that are drawn
        // underneath.
        Text found = last(root, label);
        assertNotNull("no visible " + label, found);
        float[] xy = Play.sceneXY(found);
        play.touch(xy[0] + found.getWidth() / 2, xy[1] + found.getHeight() / 2);
    }

    /**
     * Returns the first direct child of the settings menu of that type. The test fails when there
     * is none.
     */
    private <T> T child(Class<T> type) {
        for (int i = 0; i < settings().getChildCount(); i++)
            if (type.isInstance(settings().getChildByIndex(i)))
                return type.cast(settings().getChildByIndex(i));
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static Text last(IEntity e, String label) {
        if (!((Entity) e).isVisible())
            return null;
        // Invisible subtrees are skipped whole. A later match replaces an earlier one, so the last
        // one drawn wins.
        Text hit = e instanceof Text && ((Text) e).getText().toString().equals(label) ? (Text) e : null;
        for (int i = 0; i < ((Entity) e).getChildCount(); i++) {
            Text t = last(((Entity) e).getChildByIndex(i), label);
            if (t != null)
                hit = t;
        }
        return hit;
    }

    @Test
    public void splashIgnoresBackAndTrialPanelBackLeavesTheApp() {
        // Set before setup() so the activity being built sees a signature on its package.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("ru.rh1.king");
        info.signatures = new Signature[] { new Signature("ru.rh1.king".getBytes()) };
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, activity.getInput().getState());
        // a full press (down and up) through the window, so an unhandled back would finish
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(0, activity.getInput().getState());
        assertSame(activity.getScenes().getSplashScene(), activity.getEngine().getScene());
        assertFalse(activity.isFinishing());
        // 1800 ms takes the start past the splash. The licence test still sees the splash at 1000
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        // the start went on to the trial panel (state 16); back there leaves the app
        assertEquals(16, activity.getInput().getState());
        assertSame(activity.getScenes().getTrialScene(), activity.getEngine().getScene());
        // Back is reported as handled, yet the activity finishes.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
        assertFalse(activity.getScenes().getBottomPanel().isVisible());
    }

    @Test
    public void purchaseOfferProcessingAndMessage() {
        play = Play.start();
        Entity purchase = scenes().getRulesPanel();
        Scene bottom = scenes().getTrialScene();
        play.tap(s(R.string.buy));
        check(18, bottom);
        backCloses(purchase, 16, bottom, scenes().getBottomPanel());
        assertFalse(a().isFinishing());
        // Purchase: waiting for the account pick (19), back is swallowed
        play.tap(s(R.string.buy));
        tapIn(purchase, s(R.string.btn_purchase));
        check(19, bottom);
        // While the account pick is pending, back changes neither the state nor the open offer.
        play.back();
        opened(19, bottom, purchase);
        assertFalse(a().isFinishing());
        // the account comes back, billing answers unpaid: the message (17); back closes it
        ShadowActivity shadow = shadowOf(a());
        // Answers the pending account pick with a chosen account, which starts the purchase flow.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("authAccount", "player@example.com"));
        // Gives the billing answer time to reach the scene; the item is not owned here, so the
        // failure message shows.
        play.idle(100);
        opened(17, bottom, scenes().getHeaderPanel());
        backCloses(scenes().getHeaderPanel(), 16, bottom, scenes().getBottomPanel());
        // After the message closes, the purchase offer stays hidden and the trial panel is back.
        assertFalse(purchase.isVisible());
        assertTrue(scenes().getBottomPanel().isVisible());
        assertFalse(a().isFinishing());
    }

    @Test
    public void menuQuestionsAndTheTable() {
        toMenu();
        Scene left = scenes().getMainMenuScene(), table = scenes().getTableScene();
        // no game: back asks to quit (3), back again closes the question (2)
        play.back();
        opened(3, left, menu().getQuitDialog());
        listens(left, menu().getQuitDialog());
        backCloses(menu().getQuitDialog(), 2, left, menu());
        assertFalse(a().isFinishing());
        // a game: back from the table goes to the menu, back from the menu returns to the game
        play.touch(MENU_X, SINGLE_Y);
        check(1, table);
        // From the table (1), back goes to the menu (2) and the game stays.
        play.back();
        check(2, left);
        play.back();
        check(1, table);
        // Back to the menu before touching single player, so the restart question can be asked.
        play.back();
        // single player with a game in progress asks first (3); back keeps the game
        play.touch(MENU_X, SINGLE_Y);
        opened(3, left, menu().getRestartDialog());
        listens(left, menu().getRestartDialog());
        backCloses(menu().getRestartDialog(), 2, left, menu());
        // lastEvent is still set, so refusing the restart kept the game.
        assertNotNull(a().getGameVars().getState().lastEvent);
        play.back();
        check(1, table);
    }

    @Test
    public void tableDialogs() {
        // commit() writes the counter before the start, so the next single game is the fifth.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("singlePlayerCounter", 4).commit();
        toMenu();
        Scene left = scenes().getMainMenuScene(), table = scenes().getTableScene();
        play.touch(MENU_X, SINGLE_Y);
        // the fifth game brings the rate prompt (21); back closes it
        opened(21, table, scenes().getRateDialog());
        backCloses(scenes().getRateDialog(), 1, table, a().getCardTouchHandler());
        // the help button (20); back closes the rules
        RectangularShape help = scenes().getHelpButton();
        play.touch(help.getX() + help.getWidth() / 2, help.getY() + help.getHeight() / 2);
        opened(20, table, scenes().getHelpDialog());
        backCloses(scenes().getHelpDialog(), 1, table, a().getCardTouchHandler());
        // in a multiplayer game back asks before ending it (15); back again returns to the game
        a().getGameVars().useRuntimeVars = true;
        play.back();
        opened(15, left, menu().getConfirmDialog());
        listens(left, menu().getConfirmDialog());
        // The second back returns to the table and closes the question. The menu takes the scene's
        // touches again.
        play.back();
        check(1, table);
        assertFalse(menu().getConfirmDialog().isVisible());
        listens(left, menu());
    }

    @Test
    public void settingsDialogs() {
        toMenu();
        play.touch(MENU_X, SETTINGS_Y);
        check(4, scenes().getSettingsScene());
        Scene right = scenes().getSettingsScene();
        // Difficulty (6)
        play.tap(s(R.string.pref_difficulty_title));
        opened(6, right, settings().getDifficultyDialog());
        backCloses(settings().getDifficultyDialog(), 4, right, settings());
        // Kings count as boys asks before restarting (7); back leaves the setting as it was
        Boolean kings = a().getGameVars().getBoolPref("gameplay_kings_are_boys");
        play.tap(s(R.string.pref_kings_are_boys_title));
        opened(7, right, settings().getRestartDialog());
        backCloses(settings().getRestartDialog(), 4, right, settings());
        assertEquals(kings, a().getGameVars().getBoolPref("gameplay_kings_are_boys"));
        // Game type: the question (7), YES opens the game-type dialog (8); back closes it
        play.tap(s(R.string.pref_game_type_title));
        check(7, right);
        // YES is looked for only inside the restart dialog, since other dialogs carry the same
        // label.
        tapIn(settings().getRestartDialog(), s(R.string.yes));
        opened(8, right, settings().getGameTypeDialog());
        backCloses(settings().getGameTypeDialog(), 4, right, settings());
        // scroll down by dragging the second category bar up
        float[] bar = Play.sceneXY(play.find(s(R.string.pref_cat_settings)));
        // Press just below the bar, make a small move, then drag far up. The idle lets the fling
        // settle.
        send(960, bar[1] + 10, TouchEvent.ACTION_DOWN);
        send(960, bar[1] - 10, TouchEvent.ACTION_MOVE);
        send(960, 100, TouchEvent.ACTION_MOVE);
        send(960, 100, TouchEvent.ACTION_UP);
        play.idle(3000);
        // A y below 1000 means the About row has been scrolled onto the screen.
        assertTrue(Play.sceneXY(play.find(s(R.string.pref_about_title)))[1] < 1000);
        // Player names (13), an edit button opens the keyboard (10); back returns to the names
        play.tap(s(R.string.pref_player_names_title));
        NameEntryDialog names = child(NameEntryDialog.class);
        opened(13, right, names);
        RectangularShape panel = (RectangularShape) names.getNameTexts().get(0).getParent();
        float[] p = Play.sceneXY(panel);
        float w = scenes().getTileRegion(14).getWidth(), h = scenes().getTileRegion(14).getHeight();
        // Touches the centre of a button the size of tile 14, placed 200 in from the panel's right
        // edge and 60 down from its top.
        play.touch(p[0] + panel.getWidth() - 200 + w / 2, p[1] + 60 + h / 2);
        opened(10, right, settings().getKeyboardDialog());
        backCloses(settings().getKeyboardDialog(), 13, right, names);
        // Back from the keyboard returns to the names (13); back again returns to the settings
        // (4).
        backCloses(names, 4, right, settings());
        // About (5)
        play.tap(s(R.string.pref_about_title));
        // The dialog is looked up again for each check, by type, among the settings children.
        opened(5, right, child(AboutDialog.class));
        backCloses(child(AboutDialog.class), 4, right, settings());
        // back from the settings to the menu
        play.back();
        check(2, scenes().getMainMenuScene());
        assertFalse(settings().isVisible());
    }

    @Test
    public void multiplayerDialogs() {
        toMenu();
        Scene left = scenes().getMainMenuScene();
        // the slow-network notice (22)
        play.touch(MENU_X, MULTI_Y);
        opened(22, left, menu().getSlowNetworkDialog());
        backCloses(menu().getSlowNetworkDialog(), 2, left, menu());
        // OK leads to the game-ID pad (9)
        play.touch(MENU_X, MULTI_Y);
        play.tap(s(R.string.btn_ok));
        opened(9, left, menu().getGameIdDialog());
        backCloses(menu().getGameIdDialog(), 2, left, menu());
        // CREATE: the wait panel (12); back before the connection starts cancels it
        a().getGameVars().setBoolPref("showSlowNetworkMessage", false);
        play.touch(MENU_X, MULTI_Y);
        check(9, left);
        play.tap(s(R.string.start_multi_btn));
        opened(12, left, menu().getWaitDialog());
        backCloses(menu().getWaitDialog(), 2, left, menu());
        // After the cancel, time passes and still no connection starts and no multiplayer game is
        // set up.
        play.idle(1500);
        assertFalse(a().getGameVars().useRuntimeVars);
        assertFalse(a().getMultiplayerClient().getSocket().connected());
        // the player list (11) and a message (14) come from the server: opened directly
        menu().getPlayerListDialog().open("12345");
        check(11, left);
        backCloses(menu().getPlayerListDialog(), 2, left, menu());
        menu().getMessageDialog().show(s(R.string.message));
        check(14, left);
        backCloses(menu().getMessageDialog(), 2, left, menu());
    }
}
