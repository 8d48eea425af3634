/*
 * Turns the back key into an action chosen by an integer UI state, which other code sets through
 * setState as screens and dialogs open, as DialogController and MainMenuScene do. handleBackKey
 * returns false to pass the key on when the state is negative, the key is not back, or the state
 * has no case. Otherwise it closes a dialog, switches scene or finishes the activity, and returns
 * true. Only states 1 to 4 set a new state themselves, so the next press acts on the screen just
 * shown.
 */
package ru.rh1.king.media;

import android.view.KeyEvent;

import ru.rh1.king.MainActivity;

public class BackKeyHandler {
    private final MainActivity activity;
    /**
     * Starts at 0. A negative value passes every key through, and a positive value with no case
     * below is not consumed.
     */
    private int state;

    public BackKeyHandler(MainActivity activity) {
        state = 0;
        this.activity = activity;
    }

    public int getState() { return state; }

    public boolean handleBackKey(int keyCode) {
        // do not block input
        if(state < 0) return false;
        // only handle back key
        if(keyCode != KeyEvent.KEYCODE_BACK) return false;
        switch (state) {
            // States 0 and 19 swallow back without doing anything, so back cannot leave those
            // screens.
            case 0:
            case 19:
                return true;

            case 1:
                // In state 1, when runtime vars are in use, the confirm dialog opens and the state
                // is not changed here; otherwise the menu scene is shown in state 2.
                if (activity.getGameVars().useRuntimeVars) {
                    activity.getScenes().getMainMenu().getConfirmDialog().show();
                    return true;
                }
                setState(2);
                activity.getScenes().showScene(activity.getScenes().getMainMenuScene());
                return true;

            case 2:
                // A non-null lastEvent means a game is in progress, so back returns to the table
                // instead of offering to quit. Otherwise the quit dialog gets the menu scene's
                // touches in state 3.
                if(activity.getGameVars().getState().lastEvent != null) {
                    // continue current game
                    setState(1);
                    activity.getEngine().setScene(activity.getScenes().getTableScene());
                    return true;
                }
                // show quit dialog
                activity.getScenes().getMainMenu().getQuitDialog().setVisible(true);
                setState(3);
                activity.getScenes().getMainMenuScene().setOnSceneTouchListener(
                        activity.getScenes().getMainMenu().getQuitDialog());
                return true;

            case 3:
                // from quit/restart dialog
                setState(2);
                // The quit and restart dialogs share state 3, so the first option is chosen on
                // both instead of tracking which one is open.
                activity.getScenes().getMainMenu().getQuitDialog().onFirstChosen();
                activity.getScenes().getMainMenu().getRestartDialog().onFirstChosen();
                return true;

            case 4:
                // back from settings
                setState(2);
                activity.getScenes().getPreferencesMenu().hide();
                activity.getScenes().showScene(activity.getScenes().getMainMenuScene());
                return true;

            // From here on, each state closes the one dialog or panel it stands for and sets no
            // new state; state 16 is the exception.
            case 5:
                activity.getScenes().getPreferencesMenu().getAboutDialog().close();
                return true;

            case 6:
                activity.getScenes().getPreferencesMenu().getDifficultyDialog().close();
                return true;

            case 7:
                activity.getScenes().getPreferencesMenu().getRestartDialog().hide();
                return true;

            case 8:
                activity.getScenes().getPreferencesMenu().getGameTypeDialog().close();
                return true;

            case 9:
                activity.getScenes().getMainMenu().getGameIdDialog().hide();
                return true;

            case 10:
                activity.getScenes().getPreferencesMenu().getKeyboardDialog().hide();
                return true;

            case 11:
                activity.getScenes().getMainMenu().getPlayerListDialog().close(true);
                return true;

            case 12:
                activity.getScenes().getMainMenu().getWaitDialog().close(true);
                return true;

            case 13:
                activity.getScenes().getPreferencesMenu().getNameEntryDialog().close();
                return true;

            case 14:
                activity.getScenes().getMainMenu().getMessageDialog().hide();
                return true;

            case 15:
                activity.getScenes().getMainMenu().getConfirmDialog().hide();
                return true;

            case 16:
                // In state 16 a visible header message is only hidden. Back leaves the app only
                // when no message is showing, after clearing the menu layer and hiding the bottom
                // panel.
                if (activity.getScenes().getHeaderPanel().isVisible()) {
                    activity.getScenes().getHeaderPanel().hideMessage(true);
                    return true;
                }
                activity.getScenes().getMainMenu().clearLayer();
                activity.getScenes().getBottomPanel().hide();
                activity.finish();
                return true;

            case 17:
                activity.getScenes().getHeaderPanel().hideMessage(false);
                return true;

            case 18:
                activity.getScenes().getRulesPanel().closePurchase();
                return true;

            case 20:
                activity.getScenes().getHelpDialog().hide();
                return true;

            case 21:
                activity.getScenes().getRateDialog().hide();
                return true;

            case 22:
                activity.getScenes().getMainMenu().getSlowNetworkDialog().hide();
                return true;
        }
        return false;
    }

    public void setState(int state) {
        this.state = state;
    }
}
