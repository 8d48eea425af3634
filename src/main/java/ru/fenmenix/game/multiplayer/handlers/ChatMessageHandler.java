package ru.fenmenix.game.multiplayer.handlers;

import ru.rh1.king.MainActivity;

/**
 * Handles the server's "gameID" event: confirms receipt, stores the game ID, hides the wait dialog
 * and opens the player list showing the ID.
 */
public class ChatMessageHandler implements io.socket.emitter.Emitter.Listener {

    private final MainActivity activity;

    public ChatMessageHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Object... args) {
        activity.getMultiplayerClient().getSocket().emit("confirm");

        String gameID = (String) args[0];
        activity.getMultiplayerClient().setGameID(gameID);
        activity.getScenes().getMainMenu().getWaitDialog().setVisible(false);
        activity.getScenes().getMainMenu().getPlayerListDialog().open(gameID);
    }

}
