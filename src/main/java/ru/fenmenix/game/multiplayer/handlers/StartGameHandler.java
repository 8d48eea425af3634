package ru.fenmenix.game.multiplayer.handlers;

import ru.rh1.king.MainActivity;

/**
 * Handles the server's "moveRequest" event: seat 1 is made active and user input allowed, then the
 * alert sound plays and the device vibrates for 50 ms.
 */
public class StartGameHandler implements io.socket.emitter.Emitter.Listener {

    private final MainActivity activity;

    public StartGameHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Object... args) {
        activity.getMultiplayerClient().getSocket().emit("confirm");
        activity.getScenes().selectSeat(1);
        activity.getScenes().getBankSprite().setVisible(true);
        activity.getGameVars().getState().userActionAllowed = true;
        activity.getSoundPlayer().playSound(3);
        activity.getVibratorHelper().vibrate(50);
    }

}
