package ru.fenmenix.game.multiplayer.handlers;

import ru.rh1.king.MainActivity;

/**
 * Confirms receipt and adds the incoming string to the chat panel, hiding the status panel first.
 */
public class ChatMessageHandler implements a.a.c.a_2.a_3 {

    private final MainActivity activity;

    public ChatMessageHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object... args) {
        activity.getHud().getConnection().a("confirm");

        String message = (String) args[0];
        activity.getHud().setGameId(message);
        activity.getScenes().getDialogs().getStatusPanel().setVisible(false);
        activity.getScenes().getDialogs().getChatPanel().addMessage(message);
    }

}
