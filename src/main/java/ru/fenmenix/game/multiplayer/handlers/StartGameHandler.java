package ru.fenmenix.game.multiplayer.handlers;

import ru.rh1.king.MainActivity;

/**
 * Starts play with seat 1 active and allows user input, then plays a sound and delays the scene
 * loader by 50.
 */
public class StartGameHandler implements io.socket.emitter.Emitter.Listener {

    private final MainActivity activity;

    public StartGameHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Object... args) {
        activity.getHud().getSocket().emit("confirm");
        activity.getScenes().selectSeat(1);
        activity.getScenes().getSelectionFrame().setVisible(true);
        activity.getGameVars().getState().userActionAllowed = true;
        activity.getSoundPool().playSound(3);
        activity.getSceneLoader().vibrate2(50);
    }

}
