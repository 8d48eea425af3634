package ru.rh1.king;

import org.andengine.entity.scene.Scene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.rh1.king.media.GameMediaManager;

/**
 * The start, not a test: launches MainActivity in its host (Robolectric), waits past the splash
 * and prints the scene shown and its visible texts. Run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() {
        Play play = Play.start();
        GameMediaManager scenes = play.activity.getScenes();
        Scene shown = play.activity.getEngine().getScene();
        // Any scene other than these four is reported as the splash.
        String name = shown == scenes.getTrialScene() ? "trial panel" : shown == scenes.getMainMenuScene() ? "main menu"
                : shown == scenes.getTableScene() ? "game table" : shown == scenes.getSettingsScene() ? "settings" : "splash";
        System.out.println("Scene: " + name + " (input state " + play.activity.getInput().getState() + ")");
        for (String text : play.texts())
            System.out.println("  " + text.replace("\n", " / "));
    }
}
