package ru.fenmenix.game.multiplayer.handlers;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;

/**
 * The server rejected the game id. The connection is reset without a confirm, then the error is
 * shown.
 */
public class InvalidGameIdHandler implements a.a.c.a_2.a_3 {

    private final MainActivity activity;

    public InvalidGameIdHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object... args) {
        activity.getHud().resetConnection();
        activity.getScenes().getDialogs().getErrorDialog().showError(activity.getString(R.string.invalidGameID));
    }

}
