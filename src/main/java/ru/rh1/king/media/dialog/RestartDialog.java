/*
 * Confirms a settings change that restarts the game. show(settingName) records which setting is
 * pending and makes the panel visible. No hides the panel; Yes hides it and dispatches "set_" plus
 * that name through the main menu's dialog dispatcher. hide() gives the settings scene's touches
 * back to the preferences menu and sets input state 4. show() changes neither, so this dialog
 * receives touches only once something else makes it the settings scene's listener.
 */
package ru.rh1.king.media.dialog;

import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.HorizontalAlign;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;
import ru.rh1.king.media.hud.ToggleButton;

public class RestartDialog extends BaseDialog implements IOnSceneTouchListener {
    private final MainActivity activity;
    private final ToggleButton noButton;
    private final ToggleButton yesButton;
    /**
     * The pending setting name, kept from show() until confirm(). It is null before the first
     * show, which makes the command "set_null".
     */
    private String settingName;

    public RestartDialog(final MainActivity activity) {
        super(800, 270, activity.getString(R.string.question), false, true,
              false, activity
        );
        this.activity = activity;


        // A fixed message, centred, wrapped at panel width − 20 and scaled 0.8.
        final Text messageText = new Text(0, 20, activity.getScenes().getFont(1),
                                          this.activity.getString(R.string.game_will_be_restarted),
                                          this.activity.getVertexBufferObjectManager()
        );
        messageText.setHorizontalAlign(HorizontalAlign.CENTER);
        messageText.setAutoWrap(AutoWrap.WORDS);
        messageText.setAutoWrapWidth(getPanelWidth() - 20);
        messageText.setScale(0.8f);
        getPanel().attachChild(messageText);

        // The height becomes the unscaled message height plus 190 px.
        super.resize(getPanel().getWidth(), messageText.getHeight() + 190, false);

        // No goes on the left and Yes on the right, 25 px either side of the centre and 135 px
        // above the resized bottom.
        noButton = new ToggleButton(getPanelWidth() / 2 - 275 - 25, getPanelHeight() - 95 - 40,
                                    this.activity.getString(
                                            R.string.no
                                    ), this.activity
        );
        getPanel().attachChild(noButton);

        yesButton = new ToggleButton(getPanelWidth() / 2 + 25, noButton.getY(),
                                     this.activity.getString(R.string.yes), this.activity
        );
        getPanel().attachChild(yesButton);

        // Hidden until show().
        setVisible(false);
    }

    private boolean isTouchInside(final float x, final float y, final ToggleButton btn) {
        return x >= btn.getLeft() && y >= btn.getTop() &&
               x <= btn.getLeft() + btn.getDefaultWidth()
               && y <= btn.getTop() + btn.getDefaultHeight();
    }

    private void cancel() {
        hide();
    }

    private void sendCommand(final String command) {
        activity.getScenes().getMainMenu().getDialogs().dispatch(command);
    }

    /**
     * Hides first, so the preferences menu already has its listener and state 4 back when the
     * command runs. For a settingName of "x" the command is "set_x".
     */
    private void confirm() {
        hide();
        sendCommand("set_" + settingName);
    }

    /**
     * Calling this while already hidden only sets state 4 and the listener again.
     */
    public void hide() {
        activity.getInput().setState(4);
        activity.getScenes().getSettingsScene().setOnSceneTouchListener(activity.getScenes().getPreferencesMenu());
        setVisible(false);
    }

    /**
     * Only stores the name and shows the panel; calling show again replaces any pending name.
     */
    public void show(final String settingName) {
        this.settingName = settingName;
        setVisible(true);
    }

    @Override
    public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent event) {
        // Panel-local coordinates come from the panel position alone.
        float touchX = event.getX() - getPanel().getX();
        float touchY = event.getY() - getPanel().getY();
        // A down or move over a button shows only that button pressed and consumes the event.
        // Elsewhere, both show released.
        if (event.isActionDown() || event.isActionMove()) {

            if (isTouchInside(touchX, touchY, noButton)) {
                if (event.isActionDown()) {
                    activity.getVibratorHelper().vibrate(
                            50
                    );
                }
                noButton.setChecked(false);
                yesButton.setChecked(true);
                return true;
            }
            if (isTouchInside(touchX, touchY, yesButton)) {
                if (event.isActionDown()) {
                    activity.getVibratorHelper().vibrate(
                            50
                    );
                }
                noButton.setChecked(true);
                yesButton.setChecked(false);
                return true;
            } else {
                noButton.setChecked(true);
                yesButton.setChecked(true);
            }
        }
        // A release resets both looks, then No cancels or Yes confirms if the finger ends on it.
        if (event.isActionUp()) {
            noButton.setChecked(true);
            yesButton.setChecked(true);
            if (isTouchInside(touchX, touchY, noButton)) {
                cancel();
                return true;
            }
            if (isTouchInside(touchX, touchY, yesButton)) {
                confirm();
                return true;
            }
        }
        return false;
    }
}
