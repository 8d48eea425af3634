package ru.fenmenix.game.multiplayer.handlers;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;

/**
 * The server rejected the game id. The connection is reset without a confirm, then the error is
 * shown.
 */
public class InvalidGameIdHandler implements io.socket.emitter.Emitter.Listener {

    private final MainActivity activity;

    public InvalidGameIdHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Object... args) {
        // The server keeps the socket open; it is dropped so that the next Join connects afresh.
        activity.getMultiplayerClient().getSocket().disconnect();
        activity.getMultiplayerClient().reset();
        activity.getScenes().getMainMenu().getMessageDialog().show(activity.getString(R.string.invalidGameID));
    }

}
