package ru.fenmenix.game.multiplayer.handlers;

import org.json.JSONObject;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;
import ru.rh1.king.game.GameRules2;

/**
 * Replaces the whole local game state with the server's runtimeVars, then opens the round panel.
 */
public class RuntimeVarsHandler implements a.a.c.a_2.a_3 {

    private final MainActivity activity;

    public RuntimeVarsHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object... args) {
        activity.getHud().getConnection().a("confirm");

        try {
            JSONObject root = (JSONObject) args[0];
            // The server state is parsed from the nested object's JSON text. A parse failure takes
            // the catch path, so the table is not cleared.
            activity.getGameVars().setState(activity.getCardStore().getJson()
                    .a(root.getJSONObject("runtimeVars").toString(), GameRules2.GameState.class));
        } catch (Exception e) {
            activity.getHud().resetConnection();
            activity.getScenes().getDialogs().getErrorDialog()
                    .showError(activity.getString(R.string.invalid_server_response));
            return;
        }

        activity.getScenes().clearTable();
        // This runs only after a successful state replace, so the round panel shows the new state.
        activity.getScenes().getRoundPanel().show();
    }

}
