package ru.rh1.king;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.KeyEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drives MainActivity under Robolectric as a person would: taps where the code draws, the back key, time. */
public final class Play {

    /**
     * Kept so the activity can be paused, stopped and destroyed later.
     */
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    private Play(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Gives the package a signature, as a phone does, builds MainActivity and waits past the splash. */
    public static Play start() {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("ru.rh1.king");
        // Set before the activity is built, so the signature is already there when MainActivity is
        // created.
        info.signatures = new Signature[] { new Signature("ru.rh1.king".getBytes()) };
        Play play = new Play(Robolectric.buildActivity(MainActivity.class).setup());
        // 1800 ms of looper time, not wall time.
        play.idle(1800);
        return play;
    }

    /** Leaves the app (pause, stop, destroy) and starts it again. */
    public Play restart() {
        controller.pause().stop().destroy();
        return start();
    }

    public void idle(long millis) {
        // Advances the process-wide main looper clock and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public void touch(float x, float y) {
        activity.getEngine().onTouchEvent(TouchEvent.obtain(x, y, TouchEvent.ACTION_DOWN, 0, null));
        // Down and up at the same point make one tap.
        activity.getEngine().onTouchEvent(TouchEvent.obtain(x, y, TouchEvent.ACTION_UP, 0, null));
        // Lets the work posted by the tap run before the caller looks at the screen.
        idle(100);
    }

    /** Taps the middle of the visible text whose string is the given label. */
    public void tap(String label) {
        float[] xy = centre(label);
        touch(xy[0], xy[1]);
    }

    /** The scene point in the middle of the visible text whose string is the given label. */
    public float[] centre(String label) {
        // The first visible match in tree order.
        IEntity text = find(label);
        if (text == null)
            throw new AssertionError("No visible \"" + label + "\" in " + texts());
        float[] xy = sceneXY(text);
        // Text is a RectangularShape, so its size gives the centre.
        RectangularShape shape = (RectangularShape) text;
        return new float[] { xy[0] + shape.getWidth() / 2, xy[1] + shape.getHeight() / 2 };
    }

    public void back() {
        // Only the key-down is sent.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(100);
    }

    public boolean shows(String label) {
        return find(label) != null;
    }

    /** The strings of the visible texts of the shown scene, in tree order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(activity.getEngine().getScene(), out, null);
        return out;
    }

    public IEntity find(String label) {
        List<IEntity> found = new ArrayList<>();
        // Only the found texts are used; the string list is thrown away.
        collect(activity.getEngine().getScene(), new ArrayList<>(), found);
        for (IEntity e : found)
            if (((Text) e).getText().toString().equals(label))
                return e;
        return null;
    }

    private static void collect(IEntity e, List<String> out, List<IEntity> texts) {
        // A hidden entity hides its whole subtree; a null scene gives nothing.
        if (e == null || !((Entity) e).isVisible())
            return;
        if (e instanceof Text) {
            out.add(((Text) e).getText().toString());
            if (texts != null)
                texts.add(e);
        }
        Entity entity = (Entity) e;
        for (int i = 0; i < entity.getChildCount(); i++)
            collect(entity.getChildByIndex(i), out, texts);
    }

    /**
     * Sums positions up the parent chain and ignores scale and rotation. A text at (10, 20) in a
     * dialog at (300, 100) gives (310, 120).
     */
    static float[] sceneXY(IEntity e) {
        float x = 0, y = 0;
        for (IEntity p = e; p != null; p = p.getParent()) {
            x += p.getX();
            y += p.getY();
        }
        return new float[] { x, y };
    }
}
