package ru.fenmenix.game.multiplayer.handlers;

import ru.rh1.king.MainActivity;

/**
 * Listener for events that need only an acknowledgement and a lobby reset, with no payload to
 * read.
 */
public class ConfirmOnlyHandler implements a.a.c.a_2.a_3 {

    private final MainActivity activity;

    public ConfirmOnlyHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object... args) {
        activity.getHud().getConnection().a("confirm");
        activity.getScenes().getLobby().reset();
    }

}
