package ru.fenmenix.game.multiplayer.handlers;

import org.json.JSONObject;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;
import ru.rh1.king.game.GameRules2;

/**
 * Replaces the whole local game state with the server's runtimeVars, then opens the game-over
 * dialog.
 */
public class RuntimeVarsHandler implements io.socket.emitter.Emitter.Listener {

    private final MainActivity activity;

    public RuntimeVarsHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Object... args) {
        activity.getMultiplayerClient().getSocket().emit("confirm");

        try {
            JSONObject root = (JSONObject) args[0];
            // The server state is parsed from the nested object's JSON text. A parse failure takes
            // the catch path, so the table is not cleared.
            activity.getGameVars().setState(activity.getCardStore().getGson()
                    .fromJson(root.getJSONObject("runtimeVars").toString(), GameRules2.GameState.class));
        } catch (Exception e) {
            activity.getMultiplayerClient().reset();
            activity.getScenes().getMainMenu().getMessageDialog()
                    .show(activity.getString(R.string.invalid_server_response));
            return;
        }

        activity.getScenes().refreshScores();
        // This runs only after a successful state replace, so the game-over dialog shows the new
        // state.
        activity.getScenes().getGameOverDialog().show();
    }

}
