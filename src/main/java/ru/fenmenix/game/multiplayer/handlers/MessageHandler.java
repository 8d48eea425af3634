package ru.fenmenix.game.multiplayer.handlers;

import ru.rh1.king.MainActivity;

/**
 * Adds the name of a player who joined to the player list. The cast requires the first argument to
 * be a String.
 */
public class MessageHandler implements io.socket.emitter.Emitter.Listener {

    private final MainActivity activity;

    public MessageHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Object... args) {
        String playerName = (String) args[0];
        activity.getMultiplayerClient().getSocket().emit("confirm");
        activity.getScenes().getMainMenu().getPlayerListDialog().addPlayer(playerName);
    }

}
