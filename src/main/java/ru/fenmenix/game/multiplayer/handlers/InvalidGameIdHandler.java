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
        activity.getHud().reset();
        activity.getScenes().getLeftTouchHandler().getMessageDialog().show(activity.getString(R.string.invalidGameID));
    }

}
