/*
 * Builds a full-screen scrolling settings list from the preferences XML resource and runs its
 * touch, drag and fling behaviour. The constructor parses the XML into label bars and four kinds
 * of option rows stacked inside a content rectangle, then adds a proportional scroll bar and the
 * dialogs the options open. Touches are tested against row bounds in content coordinates; a short
 * tap activates the row that was pressed, while drags go to a SurfaceScrollDetector whose
 * callbacks move the content and set a fling velocity. A 120 Hz timer then advances the fling with
 * friction and clamping. scrollState links these: 3 hidden, 2 flinging, 1 dragging, 0 idle.
 */
package ru.rh1.king.media;

import android.content.res.XmlResourceParser;

import java.util.ArrayList;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.input.touch.detector.SurfaceScrollDetector;
import org.xmlpull.v1.XmlPullParser;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;
import ru.rh1.king.media.dialog.AboutDialog;
import ru.rh1.king.media.dialog.DifficultyDialog;
import ru.rh1.king.media.dialog.GameTypeDialog;
import ru.rh1.king.media.dialog.KeyboardDialog;
import ru.rh1.king.media.dialog.NameEntryDialog;
import ru.rh1.king.media.dialog.RestartDialog;
import ru.rh1.king.media.hud.DifficultyOption;
import ru.rh1.king.media.hud.GameTypeOption;
import ru.rh1.king.media.hud.LabelBar;
import ru.rh1.king.media.hud.TextOption;
import ru.rh1.king.media.hud.ToggleOption;

/**
 * The menu itself is the grey background, sized to the drawable area given by the resolution
 * policy; the content pane and the dialogs are its children.
 */
public class PreferencesMenu extends Rectangle implements IOnSceneTouchListener, ScrollDetector.IScrollDetectorListener {
    /**
     * Holds every row; its y is the negative scroll offset and its height is the sum of all row
     * heights.
     */
    private final Rectangle content;
    /**
     * Only the clickable option rows, in XML order; label bars are left out, so they never react
     * to touches.
     */
    private final ArrayList<Rectangle> items = new ArrayList<>();
    /**
     * A child of content rather than of the menu, so every placement adds -content.getY() to keep
     * it fixed on screen.
     */
    private final Rectangle scrollBar;
    private final MainActivity activity;

    private final SurfaceScrollDetector scrollDetector;
    /**
     * Set when a drag starts and again when one finishes; the gap gives the duration used to
     * compute the fling speed.
     */
    private long scrollStartTime;
    /**
     * smoothedVelocity and previousVelocity keep the last two computed fling speeds, so each new
     * fling averages them in.
     */
    private double smoothedVelocity;
    private double previousVelocity;
    /**
     * Drives the timer in scene units per second; zero means no fling.
     */
    private double flingVelocity;
    /**
     * Starts at 3, so touches are swallowed until show() runs.
     */
    private int scrollState = 3;
    /**
     * Content y used by the fling; onScroll keeps it in sync, so a fling continues from where the
     * finger left off.
     */
    private float scrollOffset;
    /**
     * Signed sum of drag distances since the last down or drag start; a release counts as a tap
     * only while its magnitude stays under 80.
     */
    private double scrollDistance = 0;

    private final NameEntryDialog nameEntryDialog;
    private final KeyboardDialog keyboardDialog;
    private final RestartDialog restartDialog;
    private final DifficultyDialog difficultyDialog;
    private final GameTypeDialog gameTypeDialog;
    private final AboutDialog aboutDialog;

    private boolean dirty = false;
    /**
     * The option row hit by the last down event; cleared when a fling moves the scroll bar, so the
     * end of a fling is not taken as a tap.
     */
    private Object pressedItem;

    PreferencesMenu(MainActivity activity) {
        super(activity.getResolutionPolicy().getOffsetX(), activity.getResolutionPolicy().getOffsetY(),
                activity.getResolutionPolicy().getMaxX() - activity.getResolutionPolicy().getOffsetX(),
                activity.getResolutionPolicy().getMaxY() - activity.getResolutionPolicy().getOffsetY(),
                activity.getVertexBufferObjectManager());

        /* Store context information */
        this.activity = activity;

        /* Set properties */
        this.setColor(0.19607843F, 0.19607843F, 0.19607843F, 1.0F);
        this.setVisible(false);

        /* Create the content pane, stored in a separate scene node. */
        content = new Rectangle(0, 0, getWidth(), 0, activity.getVertexBufferObjectManager());
        content.setColor(0.19607843F, 0.19607843F, 0.19607843F, 1.0F);
        this.attachChild(content);

        /* Create a scroll detector */
        scrollDetector = new SurfaceScrollDetector(this);

        /* Register an update handler (fps 120) */
        TimerHandler scrollUpdateHandler = new TimerHandler(1f / 120, true, new ITimerCallback() {
            public void onTimePassed(TimerHandler pTimerHandler) {
                updateScroll();
            }
        });

        /* This XmlPullParser interprets the XML structure for the preferences menu */
        XmlResourceParser parser = activity.getResources().getXml(R.xml.preferences);
        // Running y at which the next row is placed; rows are stacked with no gaps.
        float total_height = 0;
        try {
            parser.next();
            int eventType = parser.getEventType();
            /* Keep stepping through the XML until the endDocument is reached */
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("PreferenceCategory")) {
                        /* Create a new label bar */
                        String strTitle = parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.king", "title").substring(1);
                        LabelBar bar = new LabelBar(activity, getWidth(), activity.getString(Integer.valueOf(strTitle)));
                        bar.setY(total_height);
                        total_height += bar.getHeight();
                        content.attachChild(bar);
                    }
                    if (parser.getName().equals("Preference")) {
                        /* Retrieve some attributes and build a new "section" */
                        String strTitle = parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.king", "title");
                        String strSummary = parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.king", "summary");
                        String key = parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.king", "key");

                        // The full_version entry is left out once the full version is owned; every
                        // other Preference becomes a TextOption that also receives "show_" plus
                        // its key.
                        if (!(key.equals("full_version") && activity.getAuthManager().hasFullVersion())) {
                            strTitle = strTitle.substring(1);
                            strSummary = strSummary.substring(1);

                            TextOption preference = new TextOption(getWidth(), activity, activity.getString(Integer.valueOf(strTitle)), activity.getString(Integer.valueOf(strSummary)), "show_" + key, key);
                            preference.setY(total_height);
                            total_height += preference.getHeight();
                            content.attachChild(preference);
                            items.add(preference);
                        }
                    }
                    if (parser.getName().equals("CheckBoxPreference")) {
                        /* Retrieve some attributes and build a new toggle section */
                        String strTitle = parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.king", "title");
                        String strSummary = parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.king", "summary");
                        String key = parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.king", "key");
                        String gameRestart = parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.king", "gameRestart");
                        // gameRestart is optional; only the exact text "true" turns it on.
                        boolean gameRestartBool = (gameRestart != null && gameRestart.equals("true"));

                        strTitle = strTitle.substring(1);
                        strSummary = strSummary.substring(1);

                        /* Add the created item to the list */
                        ToggleOption preference = new ToggleOption(getWidth(), activity, activity.getString(Integer.valueOf(strTitle)), activity.getString(Integer.valueOf(strSummary)), key, activity.getGameVars().getBoolPref(key), gameRestartBool);
                        preference.setY(total_height);
                        total_height += preference.getHeight();
                        content.attachChild(preference);
                        items.add(preference);
                    }
                    if (parser.getName().equals("BrainPreference")) {
                        /* Retrieve some attributes and build a new brain preference item */
                        String strTitle = parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.king", "title");
                        String strSummary = parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.king", "summary");
                        String key = parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.king", "key");
                        // The stored integer under the same key seeds the row's initial value;
                        // GameTypeOption below is seeded the same way.
                        Integer value = activity.getGameVars().getIntVar(key);

                        strTitle = strTitle.substring(1);
                        strSummary = strSummary.substring(1);

                        /* Add the created item to the list */
                        DifficultyOption preference = new DifficultyOption(getWidth(), activity, activity.getString(Integer.valueOf(strTitle)), activity.getString(Integer.valueOf(strSummary)), key, value);
                        preference.setY(total_height);
                        total_height += preference.getHeight();
                        content.attachChild(preference);
                        items.add(preference);
                    }
                    if (parser.getName().equals("TypesPreference")) {
                        /* Retrieve some attributes and build a new types preference item */
                        String strTitle = parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.king", "title");
                        String strSummary = parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.king", "summary");
                        String key = parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.king", "key");
                        String gameRestart = parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.king", "gameRestart");
                        boolean gameRestartBool = (gameRestart != null && gameRestart.equals("true"));
                        Integer value = activity.getGameVars().getIntVar(key);

                        strTitle = strTitle.substring(1);
                        strSummary = strSummary.substring(1);

                        /* Add the created item to the list */
                        GameTypeOption preference = new GameTypeOption(getWidth(), activity, activity.getString(Integer.valueOf(strTitle)), activity.getString(Integer.valueOf(strSummary)), key, value, gameRestartBool);
                        preference.setY(total_height);
                        total_height += preference.getHeight();
                        content.attachChild(preference);
                        items.add(preference);
                    }
                }

                eventType = parser.next();
            }
        } catch (Exception e) {
            // Errors are only printed; the menu keeps whatever rows were built before the failure.
            e.printStackTrace();
        }
        parser.close();

        content.setHeight(total_height);

        /* Add a scroll-bar */
        scrollBar = new Rectangle(activity.getResolutionPolicy().getMaxX() - activity.getResolutionPolicy().getOffsetX() - 15, 0, 15, this.getHeight(), activity.getVertexBufferObjectManager());
        scrollBar.setColor(1.0F, 0.80784315F, 0.29411766F, 0.6F);
        // No bar is shown when all rows fit; onScroll and onScrollFinished check the bar's
        // visibility, so a short list never scrolls.
        if (content.getHeight() < this.getHeight()) {
            scrollBar.setVisible(false);
        } else {
            scrollBar.setVisible(true);
            // The height works out to menu height squared over content height, i.e. proportional
            // to the visible fraction; e.g. a 1000-unit menu over 2500 units of content gets a
            // 400-unit bar.
            scrollBar.setHeight((this.getHeight() / content.getHeight()) * 100 * (this.getHeight() / 100));
        }
        content.attachChild(scrollBar);

        this.registerUpdateHandler(scrollUpdateHandler);

        // Dialogs are children of the menu rather than of content, so they stay put while the list
        // scrolls, and being attached after content they draw over it.
        restartDialog = new RestartDialog(activity);
        this.attachChild(restartDialog);

        aboutDialog = new AboutDialog(activity);
        this.attachChild(aboutDialog);

        difficultyDialog = new DifficultyDialog(activity);
        this.attachChild(difficultyDialog);

        gameTypeDialog = new GameTypeDialog(activity);
        this.attachChild(gameTypeDialog);

        nameEntryDialog = new NameEntryDialog(activity);
        this.attachChild(nameEntryDialog);

        keyboardDialog = new KeyboardDialog(activity);
        this.attachChild(keyboardDialog);
    }

    /* Custom functions from here on out */
    private synchronized void updateScroll() {
        // Runs only while a fling is active; drags move the content directly in onScroll.
        if (flingVelocity != 0) {
            // Past either end, the offset is clamped and all velocities are cleared, which ends
            // the fling.
            if (scrollOffset > 0) {
                /* We're scrolling past the top */
                scrollOffset = 0;
                scrollState = 0;
                flingVelocity = 0;
                smoothedVelocity = 0;
                previousVelocity = 0;
            }
            if (scrollOffset < -content.getHeight()) {
                /* We're scrolling past the bottom (using the height of the content) */
                scrollOffset = -content.getHeight();
                scrollState = 0;
                flingVelocity = 0;
                smoothedVelocity = 0;
                previousVelocity = 0;
            }
            // Clamps to the last full page without clearing the velocity, so a downward fling
            // keeps pushing into this limit until friction brings its step to one unit or less.
            if (scrollOffset < -content.getHeight() + this.getHeight()) {
                /* We're scrolling past the last element in the list (using the height of this element) */
                scrollOffset = -content.getHeight() + this.getHeight();
            }
            /* Update the content on this new scroll offset */
            content.setPosition(0, scrollOffset);

            // Caps speed at 15000 units per second in each direction, which is at most 125 units
            // per tick; the stored velocities are capped too, so the next averaged fling starts no
            // higher.
            if (flingVelocity < 0) {
                if (flingVelocity < -15000) {
                    flingVelocity = -15000;
                    smoothedVelocity = -15000;
                    previousVelocity = -15000;
                };
            }
            if (flingVelocity > 0) {
                if (flingVelocity > 15000) {
                    flingVelocity = 15000;
                    smoothedVelocity = 15000;
                    previousVelocity = 15000;
                };
            }

            /* Calculate the new offset */
            double offsetDiff = flingVelocity / 120;
            /* See if the movement is insignificant; if so, stop the movement */
            if (offsetDiff >= -1 && offsetDiff <= 1) {
                scrollState = 0;
                flingVelocity = 0;
                smoothedVelocity = 0;
                previousVelocity = 0;
            } else {
                /* Calculate the new position and keep scrolling */
                if (!Double.isNaN(offsetDiff) && !Double.isInfinite(offsetDiff)) {
                    scrollOffset += offsetDiff;
                }
                /* Apply friction */
                flingVelocity *= .96;
                /* Reposition the scroll bar */
                float start_y = (-content.getY() / (content.getHeight() - this.getHeight())) * 100 * ((this.getHeight() - scrollBar.getHeight()) / 100);
                if (start_y > (this.getHeight() - scrollBar.getHeight()))
                    start_y = this.getHeight() - scrollBar.getHeight();
                float old_y = scrollBar.getY();
                scrollBar.setY(start_y + -content.getY());
                if (old_y != scrollBar.getY()) {
                    /* If the scrollbar has moved, we shouldn't activate the button when we stop scrolling */
                    pressedItem = null;
                }
            }
        }
    }

    /**
     * Matches exact classes only, so a subclass of an option type would not be cleared.
     */
    private void resetToggles() {
        for (Object item : items) {
            if (item.getClass() == TextOption.class)
                ((TextOption) item).setHighlighted(false);
            if (item.getClass() == ToggleOption.class)
                ((ToggleOption) item).setHighlighted(false);
            if (item.getClass() == DifficultyOption.class)
                ((DifficultyOption) item).setHighlighted(false);
            if (item.getClass() == GameTypeOption.class)
                ((GameTypeOption) item).setHighlighted(false);
        }
    }

    public boolean isDirty() {
        return this.dirty;
    }

    /**
     * Returns the flag's previous value and leaves the flag set to true; show() clears it again.
     */
    public boolean consumeDirty() {
        boolean last = this.dirty;
        this.dirty = true;
        return last;
    }

    /**
     * Returns the view to the top and sets scrollState to 0, so touches are handled again; the
     * velocities are cleared in hide(), not here.
     */
    public void show() {
        this.dirty = false;
        content.setY(0);
        scrollBar.setY(0);
        this.setVisible(true);
        scrollState = 0;
        scrollOffset = 0;
    }

    public void hide() {
        /* Set some properties back to their defaults */
        flingVelocity = 0;
        previousVelocity = 0;
        smoothedVelocity = 0;
        scrollStartTime = 0;
        // scrollState 3 makes onSceneTouchEvent swallow every event while the menu is hidden.
        scrollState = 3;

        /* Hide the scene */
        this.setVisible(false);
    }

    AboutDialog getAboutDialog() {
        return aboutDialog;
    }

    NameEntryDialog getNameEntryDialog() {
        return nameEntryDialog;
    }

    /* Several functions to retrieve items from the list */
    public ToggleOption findCheckBox(String key) {
        // Each finder returns the first row of its exact class whose key matches, or null; key
        // must not be null, because equals is called on it.
        for (Object item : items) {
            if (item.getClass() == ToggleOption.class) {
                ToggleOption variable = (ToggleOption) item;
                if (key.equals(variable.getKey())) {
                    return variable;
                }
            }
        }

        return null;
    }

    public TextOption findSwitchPreference(String key) {
        for (Object item : items) {
            if (item.getClass() == TextOption.class) {
                TextOption variable = (TextOption) item;
                if (key.equals(variable.getKey())) {
                    return variable;
                }
            }
        }

        return null;
    }

    GameTypeOption findTypesPreference(String key) {
        // Matches on the row's game type rather than its key.
        for (Object item : items) {
            if (item.getClass() == GameTypeOption.class) {
                GameTypeOption variable = (GameTypeOption) item;
                if (key.equals(variable.getGameType())) {
                    return variable;
                }
            }
        }

        return null;
    }

    public DifficultyDialog getDifficultyDialog() {
        return difficultyDialog;
    }

    public RestartDialog getRestartDialog() {
        return restartDialog;
    }

    public GameTypeDialog getGameTypeDialog() {
        return gameTypeDialog;
    }

    public KeyboardDialog getKeyboardDialog() {
        return keyboardDialog;
    }

    /* Event system for scenes */
    @Override
    public boolean onSceneTouchEvent(Scene pScene, TouchEvent event) {
        /* Ignore events while the menu is hidden */
        if (scrollState == 3) return true;

        /* A touch during a fling stops the scrolling */
        if (scrollState == 2) {
            // Any event during a fling, even a move or an up, only stops the fling and is
            // consumed, so the tap that stops a fling never activates a row.
            flingVelocity = 0;
            smoothedVelocity = 0;
            previousVelocity = 0;
            scrollState = 0;
            return true;
        }

        /* Convert the touch coordinates into the coordinates of the scrolling area (inverted Y value, as if scrolling back up) */
        float rel_y = -content.getY() - getY();
        rel_y += event.getY();

        // Row types are searched in a fixed order: text rows, toggles, difficulty rows, then
        // game-type rows. The first row containing rel_y is highlighted and remembered, and the
        // event returns before it reaches the scroll detector.
        if (event.isActionDown()) {
            /* Reset the scrolling distance */
            scrollDistance = 0;
            /* If necessary, check the item that was pressed and set it to the 'highlighted' state */
            for (Object item : items) {
                if (item.getClass() == TextOption.class) {
                    TextOption variable = (TextOption) item;
                    // Rows of this type checked before the hit are set to not highlighted, so an
                    // earlier highlight is cleared as the loop passes it.
                    variable.setHighlighted(rel_y >= variable.getY() && rel_y < variable.getY() + variable.getHeight());
                    if (rel_y >= variable.getY() && rel_y < variable.getY() + variable.getHeight()) {
                        /* Remember the pressed item */
                        pressedItem = item;
                        return true;
                    }
                }
            }
            for (Object item : items) {
                if (item.getClass() == ToggleOption.class) {
                    ToggleOption variable = (ToggleOption) item;
                    variable.setHighlighted(rel_y >= variable.getY() && rel_y < variable.getY() + variable.getHeight());
                    if (rel_y >= variable.getY() && rel_y < variable.getY() + variable.getHeight()) {
                        pressedItem = item;
                        return true;
                    }
                }
            }
            for (Object item : items) {
                if (item.getClass() == DifficultyOption.class) {
                    DifficultyOption variable = (DifficultyOption) item;
                    variable.setHighlighted(rel_y >= variable.getY() && rel_y < variable.getY() + variable.getHeight());
                    if (rel_y >= variable.getY() && rel_y < variable.getY() + variable.getHeight()) {
                        pressedItem = item;
                        return true;
                    }
                }
            }
            for (Object item : items) {
                if (item.getClass() == GameTypeOption.class) {
                    GameTypeOption variable = (GameTypeOption) item;
                    variable.setHighlighted(rel_y >= variable.getY() && rel_y < variable.getY() + variable.getHeight());
                    if (rel_y >= variable.getY() && rel_y < variable.getY() + variable.getHeight()) {
                        pressedItem = item;
                        return true;
                    }
                }
            }
        }
        if (event.isActionUp()) {
            /* Reset all items that are set to 'highlighted' */
            resetToggles();

            // A release counts as a tap only if the drags since the down moved less than 80 units
            // in total.
            if (Math.abs(scrollDistance) < 80) {
                /* If necessary, activate the selected item */
                for (Object item : items) {
                    // The release must land on the same row as the press; releasing elsewhere
                    // activates nothing, and the event falls through to the scroll detector.
                    if (item.equals(pressedItem)) {
                        if (item.getClass() == TextOption.class) {
                            TextOption variable = (TextOption) item;
                            if (rel_y >= variable.getY() && rel_y < variable.getY() + variable.getHeight()) {
                                variable.activate();
                                return true;
                            }
                        }
                        if (item.getClass() == ToggleOption.class) {
                            ToggleOption variable = (ToggleOption) item;
                            if (rel_y >= variable.getY() && rel_y < variable.getY() + variable.getHeight()) {
                                variable.activate();
                                return true;
                            }
                        }
                        if (item.getClass() == DifficultyOption.class) {
                            // For these two row types, scrollState is reset to 0 whenever the
                            // pressed row is one of them, even if the release misses the row.
                            scrollState = 0;
                            DifficultyOption variable = (DifficultyOption) item;
                            if (rel_y >= variable.getY() && rel_y < variable.getY() + variable.getHeight()) {
                                variable.activate();
                                return true;
                            }
                        }
                        if (item.getClass() == GameTypeOption.class) {
                            scrollState = 0;
                            GameTypeOption variable = (GameTypeOption) item;
                            if (rel_y >= variable.getY() && rel_y < variable.getY() + variable.getHeight()) {
                                variable.activate();
                                return true;
                            }
                        }
                    }
                }
            }
        }

        // Reached for moves, misses and long drags; returning false leaves the event unconsumed.
        scrollDetector.onTouchEvent(event);

        return false;
    }

    @Override
    public void onScroll(ScrollDetector pScrollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
        /* Do not scroll if there's no bar displayed */
        scrollState = 1;
        // Accumulated even when the list cannot scroll, so a long drag still cancels a tap.
        scrollDistance += pDistanceY;

        // The drag is scaled by 1080 over the display's pixel height and clamped between 0 and the
        // last page; e.g. 40 pixels on a 1920-pixel display moves the content 22.5 units.
        if (scrollBar.isVisible()) {
            /* Scroll the content */
            float new_y = content.getY() + (1080 * pDistanceY / activity.getDisplayMetrics().heightPixels);
            /* Check if we're scrolling past the top */
            if (new_y > 0)
                new_y = 0;
            /* Check if we're scrolling past the bottom */
            if (new_y < -content.getHeight() + this.getHeight())
                new_y = -content.getHeight() + this.getHeight();
            /* Update the content on this new scroll offset */
            content.setY(new_y);
            /* Scroll the scroll bar (the bar goes upwards if we move the content downwards, and vice-versa) */
            float start_y = (-new_y / (content.getHeight() - this.getHeight())) * 100 * ((this.getHeight() - scrollBar.getHeight()) / 100);
            // Same bar mapping as in updateScroll, but from the new offset, so the bar tracks the
            // finger directly.
            if (start_y > (this.getHeight() - scrollBar.getHeight()))
                start_y = this.getHeight() - scrollBar.getHeight();
            scrollBar.setY(start_y + -new_y);
            /* Save the previous scrolling offset */
            scrollOffset = new_y;
        }
    }

    @Override
    public void onScrollFinished(ScrollDetector pScrollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
        // Time since the drag started or since the last finish; a zero gap would give an infinite
        // or NaN speed, so the event is skipped, as it is when the list cannot scroll.
        long timeDiff = System.currentTimeMillis() - scrollStartTime;
        /* Skip this event if there's no time difference between the 'start' and 'finished' state or if the content does not need scrolling */
        if (timeDiff == 0 || !scrollBar.isVisible()) return;
        /* Get the last velocity */
        flingVelocity = ((scrollDistance / timeDiff * 1000) * 1080 / activity.getDisplayMetrics().heightPixels + (previousVelocity + smoothedVelocity)) / 3;
        previousVelocity = smoothedVelocity;
        smoothedVelocity = flingVelocity;
        // Restarting the clock means a later finish without a new start measures from this point.
        scrollStartTime = System.currentTimeMillis();
        scrollState = 2;
    }

    @Override
    public void onScrollStarted(ScrollDetector pScrollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
        scrollStartTime = System.currentTimeMillis();
        scrollDistance = 0;
        scrollState = 1;
    }
}
