package ru.fenmenix.game.multiplayer.handlers;

import ru.rh1.king.MainActivity;

/**
 * Starts play with seat 1 active and allows user input, then plays a sound and delays the scene
 * loader by 50.
 */
public class StartGameHandler implements a.a.c.a_2.a_3 {

    private final MainActivity activity;

    public StartGameHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object... args) {
        activity.getHud().getConnection().a("confirm");
        activity.getScenes().setActivePlayer(1);
        activity.getScenes().getTurnIndicator().setVisible(true);
        activity.getGameVars().getState().userActionAllowed = true;
        activity.getSoundPool().playSound(3);
        activity.getSceneLoader().delay(50);
    }

}
