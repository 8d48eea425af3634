/*
 * Stores the player number the server assigns on joining, read from the "playerNumber" field of
 * the first argument after the event is acknowledged. On success it empties the game board, hides
 * the wait dialog and then shows the joined-game message through it. If the field is missing, it
 * resets the client and shows an error.
 */
package ru.fenmenix.game.multiplayer.handlers;

import org.json.JSONException;
import org.json.JSONObject;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;

public class PlayerNumberHandler implements io.socket.emitter.Emitter.Listener {

    private final MainActivity activity;

    public PlayerNumberHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Object... args) {
        activity.getMultiplayerClient().getSocket().emit("confirm");

        JSONObject root = (JSONObject) args[0];
        try {
            activity.getMultiplayerClient().setPlayerNumber(root.getInt("playerNumber"));
        } catch (JSONException e) {
            activity.getMultiplayerClient().reset();
            activity.getScenes().getMainMenu().getMessageDialog()
                    .show(activity.getString(R.string.invalid_server_response));
            return;
        }

        activity.getGameBoard().clearAll();
        activity.getScenes().getMainMenu().getWaitDialog().setVisible(false);
        activity.getScenes().getMainMenu().getWaitDialog().showMessage(activity.getString(R.string.joined_game));
    }

}
