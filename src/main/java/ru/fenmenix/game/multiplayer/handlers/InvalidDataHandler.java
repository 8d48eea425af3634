package ru.fenmenix.game.multiplayer.handlers;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;

/**
 * The server rejected the data. The connection is reset and the error is shown, with no confirm
 * sent.
 */
public class InvalidDataHandler implements a.a.c.a_2.a_3 {

    private final MainActivity activity;

    public InvalidDataHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object... args) {
        activity.getHud().resetConnection();
        activity.getScenes().getDialogs().getErrorDialog().showError(activity.getString(R.string.invalidData));
    }

}
