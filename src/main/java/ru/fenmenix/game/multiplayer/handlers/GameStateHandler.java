package ru.fenmenix.game.multiplayer.handlers;

import org.json.JSONObject;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;
import ru.rh1.king.game.GameRules2;

/**
 * Replaces the state from the server, then opens the trump panel for trump selection.
 */
public class GameStateHandler implements a.a.c.a_2.a_3 {

    private final MainActivity activity;

    public GameStateHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object... args) {
        activity.getHud().getConnection().a("confirm");

        try {
            JSONObject root = (JSONObject) args[0];
            activity.getGameVars().setState(activity.getCardStore().getJson()
                    .a(root.getJSONObject("runtimeVars").toString(), GameRules2.GameState.class));
        } catch (Exception e) {
            activity.getHud().resetConnection();
            activity.getScenes().getDialogs().getErrorDialog()
                    .showError(activity.getString(R.string.invalid_server_response));
            return;
        }

        activity.getScenes().clearTable();
        activity.getScenes().getTrumpPanel().show();
    }

}
