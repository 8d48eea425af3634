/*
 * Turns action strings from dialog buttons into their effects through one private switch; the
 * one-argument dispatch passes a null parameter. Branches change three things together: which
 * dialog is visible, which object receives a scene's touches, and the back-key state that
 * BackKeyHandler reads. A new action should keep all three consistent. Actions that discard a
 * running game set lastEvent to null and save the vars through the card store.
 */
package ru.rh1.king.media;

import android.preference.PreferenceManager;
import android.widget.Toast;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;

/**
 * Handles the actions chosen in the menu and settings dialogs.
 */
public class DialogController {
    private final MainActivity activity;

    public DialogController(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Only set_player_name reads parameter. A null action throws a NullPointerException from the
     * string switch, and an unknown action does nothing.
     */
    private void handleAction(String action, Integer parameter) {
        switch (action) {
            // All three No answers share this branch and hide all three dialogs, whichever one is
            // showing; state 2 is the main menu case in BackKeyHandler.
            case "do_quit_no":
            case "do_restart_no":
            case "do_restart_multi_no":
                // hide dialogs and give touches back to the menu
                activity.getScenes().getMainMenu().getQuitDialog().setVisible(false);
                activity.getScenes().getMainMenu().getRestartDialog().setVisible(false);
                activity.getScenes().getMainMenu().getRestartMultiDialog().setVisible(false);
                activity.getScenes().getMainMenuScene().setOnSceneTouchListener(activity.getScenes().getMainMenu());
                activity.getInput().setState(2);
                break;

            // Touches return to the menu object before the table is shown in state 1, and then
            // start_single is posted with a delay of 0.
            case "do_restart_yes":
                activity.getScenes().getMainMenu().getRestartDialog().setVisible(false);
                activity.getScenes().getMainMenuScene().setOnSceneTouchListener(activity.getScenes().getMainMenu());
                activity.getInput().setState(1);
                activity.getScenes().showScene(activity.getScenes().getTableScene());
                activity.getHandler().postDelayed("start_single", 0, 0, 0L);
                break;

            // Clearing lastEvent and saving drops the old game before the game id dialog opens.
            case "do_restart_multi_yes":
                activity.getGameVars().getState().lastEvent = null;
                activity.getCardStore().saveVars();
                activity.getScenes().getMainMenu().getRestartMultiDialog().setVisible(false);
                activity.getScenes().getMainMenu().getGameIdDialog().show();
                break;

            case "do_quit_yes":
                activity.getScenes().getMainMenu().getQuitDialog().setVisible(false);
                // clear menu layer
                activity.getScenes().getMainMenu().clearLayer();
                // quit activity
                activity.finish();
                break;

            // State 5 and the settings scene's touches both go to the about dialog, matching case
            // 5 of BackKeyHandler.
            case "show_about":
                activity.getInput().setState(5);
                activity.getScenes().getSettingsScene().setOnSceneTouchListener(
                        activity.getScenes().getPreferencesMenu().getAboutDialog());
                activity.getScenes().getPreferencesMenu().getAboutDialog().show();
                break;

            case "show_player_names":
                activity.getScenes().getPreferencesMenu().getNameEntryDialog().open();
                break;

            case "difficulty_hide":
                activity.getScenes().getPreferencesMenu().getDifficultyDialog().close();
                break;

            // Acts only without the full version. State 16 pairs with the trial screen, and trial
            // status is requested only when restoreTrialState returns false.
            case "show_full_version":
                if(!activity.getAuthManager().hasFullVersion()) {
                    activity.getInput().setState(16);
                    activity.getEngine().setScene(activity.getScenes().getTrialScene());
                    activity.getScenes().getBottomPanel().show();
                    if(!activity.getAutoPlayer().restoreTrialState()) {
                        activity.getAutoPlayer().requestTrialStatus();
                    }
                }
                break;

            case "game_type_hide":
                activity.getScenes().getPreferencesMenu().getGameTypeDialog().close();
                break;

            // The running game is discarded only when the preferences menu is dirty. consumeDirty
            // then clears the flag in either case, before the game type dialog opens in state 8.
            case "set_game_type":
                if(activity.getScenes().getPreferencesMenu().isDirty()) {
                    activity.toastOnUIThread(activity.getString(R.string.game_restarted),
                            Toast.LENGTH_SHORT);
                    activity.getGameVars().getState().lastEvent = null;
                    activity.getCardStore().saveVars();
                }
                activity.getScenes().getPreferencesMenu().consumeDirty();   // reset flag
                activity.getScenes().getPreferencesMenu().getGameTypeDialog().show("game_type",
                        activity.getScenes().getPreferencesMenu().findTypesPreference("game_type"));
                // State 8 makes back hide the game type dialog.
                activity.getInput().setState(8);
                break;

            // parameter is a 1-based seat: for 2 the key is player_name_2 and the text at index 1
            // changes. A null parameter makes the key player_name_null, and the unboxing in
            // parameter - 1 then throws. apply stores the value in memory at once and writes it to
            // disk in the background.
            case "set_player_name":
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putString("player_name_" + parameter, activity.getScenes().getPreferencesMenu()
                                .getKeyboardDialog().getText()).apply();
                activity.getScenes().getPreferencesMenu().getNameEntryDialog()
                        .getNameTexts().get(parameter - 1)
                        .setText(activity.getScenes().getPreferencesMenu().getKeyboardDialog().getText());
                activity.getScenes().refreshSeatPanels();
                break;

            // Here the game is discarded when the menu is not dirty. The flag is consumed either
            // way, and then activate is called on the checkbox.
            case "set_gameplay_kings_are_boys":
                // restart game
                if(!activity.getScenes().getPreferencesMenu().isDirty()) {
                    activity.toastOnUIThread(activity.getString(R.string.game_restarted),
                            Toast.LENGTH_SHORT);
                    activity.getGameVars().getState().lastEvent = null;
                    activity.getCardStore().saveVars();
                }
                activity.getScenes().getPreferencesMenu().consumeDirty();   // reset flag
                activity.getScenes().getPreferencesMenu().findCheckBox("gameplay_kings_are_boys").activate();
                break;

            // Same steps as above, for the should-play-king checkbox.
            case "set_gameplay_should_play_king":
                // restart game
                if(!activity.getScenes().getPreferencesMenu().isDirty()) {
                    activity.toastOnUIThread(activity.getString(R.string.game_restarted),
                            Toast.LENGTH_SHORT);
                    activity.getGameVars().getState().lastEvent = null;
                    activity.getCardStore().saveVars();
                }
                activity.getScenes().getPreferencesMenu().consumeDirty();   // reset flag
                activity.getScenes().getPreferencesMenu().findCheckBox("gameplay_should_play_king").activate();
                break;
        }
    }

    public void dispatch(String action) {
        handleAction(action, null);
    }

    public void dispatch(String action, Integer parameter) {
        handleAction(action, parameter);
    }
}
