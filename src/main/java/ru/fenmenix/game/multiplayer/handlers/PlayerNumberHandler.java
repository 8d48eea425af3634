package ru.fenmenix.game.multiplayer.handlers;

import org.json.JSONException;
import org.json.JSONObject;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;

/**
 * Stores this client's seat number, which later handlers compare with 1 to decide whether this
 * client hosts.
 */
public class PlayerNumberHandler implements a.a.c.a_2.a_3 {

    private final MainActivity activity;

    public PlayerNumberHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object... args) {
        activity.getHud().getConnection().a("confirm");

        JSONObject root = (JSONObject) args[0];
        try {
            activity.getHud().setPlayerNumber(root.getInt("playerNumber"));
        } catch (JSONException e) {
            activity.getHud().resetConnection();
            activity.getScenes().getDialogs().getErrorDialog()
                    .showError(activity.getString(R.string.invalid_server_response));
            return;
        }

        // Old cards are cleared only after a valid seat number is stored.
        activity.getGameBoard().clearCards();
        activity.getScenes().getDialogs().getStatusPanel().setVisible(false);
        activity.getScenes().getDialogs().getStatusPanel().setStatus(activity.getString(R.string.joined_game));
    }

}
