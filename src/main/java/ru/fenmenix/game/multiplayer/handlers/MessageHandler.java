package ru.fenmenix.game.multiplayer.handlers;

import ru.rh1.king.MainActivity;

/**
 * Shows a single server message in the chat panel. The cast requires the first argument to be a
 * String.
 */
public class MessageHandler implements a.a.c.a_2.a_3 {

    private final MainActivity activity;

    public MessageHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object... args) {
        String message = (String) args[0];
        activity.getHud().getConnection().a("confirm");
        activity.getScenes().getDialogs().getChatPanel().setMessage(message);
    }

}
