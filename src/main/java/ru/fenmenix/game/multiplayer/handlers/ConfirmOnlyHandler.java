package ru.fenmenix.game.multiplayer.handlers;

import ru.rh1.king.MainActivity;

/**
 * Handles the server's "chooseTrump" event: confirms receipt and opens the trump dialog. No payload
 * is read.
 */
public class ConfirmOnlyHandler implements io.socket.emitter.Emitter.Listener {

    private final MainActivity activity;

    public ConfirmOnlyHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Object... args) {
        activity.getMultiplayerClient().getSocket().emit("confirm");
        activity.getScenes().getTrumpDialog().show();
    }

}
