package ru.rh1.king.media;

import android.preference.PreferenceManager;
import android.widget.Toast;

import org.andengine.entity.text.Text;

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
     * Handles an action name sent by a dialog. parameter is used only by set_player_name, and
     * unknown actions are ignored.
     */
    private void handleAction(String action, Integer parameter) {
        switch (action) {
            case "do_quit_no":
            case "do_restart_no":
            case "do_restart_multi_no":
                // hide dialogs and give touches back to the menu
                activity.getScenes().getMainMenu().getQuitDialog().setVisible(false);
                activity.getScenes().getMainMenu().getRestartDialog().setVisible(false);
                activity.getScenes().getMainMenu().getRestartMultiDialog().setVisible(false);
                // Touches go back to the menu because a dialog had taken them over.
                activity.getScenes().getMainScene().setOnSceneTouchListener(activity.getScenes().getMainMenu());
                break;

            case "do_restart_yes":
                activity.getScenes().getMainMenu().getRestartDialog().setVisible(false);
                activity.getScenes().getMainScene().setOnSceneTouchListener(activity.getScenes().getMainMenu());
                // State 1 makes the back key behave as it does in the game scene.
                activity.getInput().setState(1);
                activity.getScenes().setScene(activity.getScenes().getGameScene());
                activity.getHandler().send("start_single", 0, 0, 0L);
                break;

            case "do_restart_multi_yes":
                // Clearing lastEvent marks that no game is in progress before a new game id is
                // entered.
                activity.getGameVars().getState().lastEvent = null;
                activity.getCardStore().reset();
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

            case "show_about":
                activity.getInput().setState(5);
                activity.getScenes().getSettingsScene().setOnSceneTouchListener(
                        activity.getScenes().getPreferences().getInfoPanel());
                activity.getScenes().getPreferences().getInfoPanel().open();
                break;

            case "show_player_names":
                activity.getScenes().getPreferences().getSidePanel().open();
                break;

            case "difficulty_hide":
                activity.getScenes().getPreferences().getDifficultyDialog().hide();
                break;

            case "show_full_version":
                if(!activity.getAuthManager().isRegistered()) {
                    // State 16 handles back for the full version panel.
                    activity.getInput().setState(16);
                    activity.getEngine().setScene(activity.getScenes().getFullVersionScene());
                    activity.getScenes().getFullVersionPanel().show();
                    if(!activity.getSignatureHash().isValid()) {
                        activity.getSignatureHash().check();
                    }
                }
                break;

            case "game_type_hide":
                activity.getScenes().getPreferences().getToolbar().hide();
                break;

            case "set_game_type":
                // Restarts the game only when a setting has changed. The flag is cleared either
                // way.
                if(activity.getScenes().getPreferences().isDirty()) {
                    activity.toastOnUIThread(activity.getString(R.string.game_restarted),
                            Toast.LENGTH_SHORT);
                    activity.getGameVars().getState().lastEvent = null;
                    activity.getCardStore().resetGame();
                }
                activity.getScenes().getPreferences().consumeDirty();   // reset flag
                activity.getScenes().getPreferences().getToolbar().setValue("game_type",
                        activity.getScenes().getPreferences().findTypesPreference("game_type"));
                // State 8 makes back hide the toolbar.
                activity.getInput().setState(8);
                break;

            case "set_player_name":
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putString("player_name_" + parameter, activity.getScenes().getPreferences()
                                .getExtraPanel().getText()).apply();
                ((Text)activity.getScenes().getPreferences().getSidePanel()
                        .getPlayerIcons().get(parameter - 1))
                        .setText(activity.getScenes().getPreferences().getExtraPanel().getText());
                activity.getScenes().refresh();
                break;

            case "set_gameplay_kings_are_boys":
                // restart game
                if(!activity.getScenes().getPreferences().isDirty()) {
                    activity.toastOnUIThread(activity.getString(R.string.game_restarted),
                            Toast.LENGTH_SHORT);
                    activity.getGameVars().getState().lastEvent = null;
                    activity.getCardStore().resetGame();
                }
                activity.getScenes().getPreferences().consumeDirty();   // reset flag
                // The checkbox is toggled after the restart decision, so the decision uses the
                // dirty flag as it was before this change.
                activity.getScenes().getPreferences().findCheckBox("gameplay_kings_are_boys").toggle();
                break;

            case "set_gameplay_should_play_king":
                // restart game
                if(!activity.getScenes().getPreferences().isDirty()) {
                    activity.toastOnUIThread(activity.getString(R.string.game_restarted),
                            Toast.LENGTH_SHORT);
                    activity.getGameVars().getState().lastEvent = null;
                    activity.getCardStore().resetGame();
                }
                activity.getScenes().getPreferences().consumeDirty();   // reset flag
                activity.getScenes().getPreferences().findCheckBox("gameplay_should_play_king").toggle();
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
