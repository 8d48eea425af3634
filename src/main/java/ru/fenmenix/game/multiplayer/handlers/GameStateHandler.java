/*
 * Acknowledges the server's event before anything else, so even a malformed payload is confirmed.
 * The "runtimeVars" object is then deserialized with the card store's Gson into a
 * GameRules2.GameState that takes the place of the local one. If the payload is not a JSONObject,
 * lacks the key or fails to deserialize, the handler resets the multiplayer client, shows the
 * invalid-response message and does not open the round-over dialog.
 */
package ru.fenmenix.game.multiplayer.handlers;

import org.json.JSONObject;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;
import ru.rh1.king.game.GameRules2;

/**
 * Replaces the state from the server, then opens the round-over dialog.
 */
public class GameStateHandler implements io.socket.emitter.Emitter.Listener {

    private final MainActivity activity;

    public GameStateHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Object... args) {
        activity.getMultiplayerClient().getSocket().emit("confirm");

        try {
            JSONObject root = (JSONObject) args[0];
            activity.getGameVars().setState(activity.getCardStore().getGson()
                    .fromJson(root.getJSONObject("runtimeVars").toString(), GameRules2.GameState.class));
        } catch (Exception e) {
            activity.getMultiplayerClient().reset();
            activity.getScenes().getMainMenu().getMessageDialog()
                    .show(activity.getString(R.string.invalid_server_response));
            return;
        }

        activity.getScenes().refreshScores();
        activity.getScenes().getRoundOverDialog().show();
    }

}
