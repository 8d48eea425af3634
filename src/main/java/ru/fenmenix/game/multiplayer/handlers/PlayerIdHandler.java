package ru.fenmenix.game.multiplayer.handlers;

import org.json.JSONObject;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;

/**
 * Socket event listener that confirms receipt, reads the choosing player's id from the first
 * argument and opens the game list with that player's remaining games.
 */
public class PlayerIdHandler implements io.socket.emitter.Emitter.Listener {

    private final MainActivity activity;

    public PlayerIdHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Object... args) {
        // The confirm is sent before parsing, so the server gets an acknowledgement even when the
        // payload turns out to be malformed.
        activity.getMultiplayerClient().getSocket().emit("confirm");

        int playerId;
        try {
            playerId = ((JSONObject) args[0]).getInt("player");
        } catch (Exception e) {
            activity.getMultiplayerClient().reset();
            activity.getScenes().getMainMenu().getMessageDialog()
                    .show(activity.getString(R.string.invalid_server_response));
            return;
        }

        activity.getScenes().getGameListDialog().populate(playerId);
    }

}
