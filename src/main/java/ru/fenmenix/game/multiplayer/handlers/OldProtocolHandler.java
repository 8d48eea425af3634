package ru.fenmenix.game.multiplayer.handlers;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;

/**
 * The server reports an outdated protocol. The connection is dropped and the error is shown, with
 * no confirm sent.
 */
public class OldProtocolHandler implements a.a.c.a_2.a_3 {

    private final MainActivity activity;

    public OldProtocolHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object... args) {
        activity.getHud().resetConnection();
        activity.getScenes().getDialogs().getErrorDialog()
                .showError(activity.getString(R.string.oldProtocolVersion));
    }

}
