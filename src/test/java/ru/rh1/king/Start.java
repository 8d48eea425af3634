package ru.rh1.king;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: launches MainActivity in its host (Robolectric), waits past the splash
 * and prints the scene shown and its visible texts. Run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() {
        Play play = Play.start();
        System.out.println("Scene: " + play.activity.getEngine().getScene().getClass().getSimpleName()
                + " (input state " + play.activity.getInput().getState() + ")");
        for (String text : play.texts())
            System.out.println("  " + text.replace("\n", " / "));
    }
}
