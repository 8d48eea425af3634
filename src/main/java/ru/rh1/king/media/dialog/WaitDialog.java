/*
 * Shows a wait message with a Cancel button over the main menu. showMessage() takes the main menu
 * scene's touches, sets input state 12, fits the panel to the message and moves the button.
 * close() reverses that, setting state 2 and the main menu as listener, and clears the engine's
 * update handlers. A Cancel tap calls close(true), which also disconnects the multiplayer socket.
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

public class WaitDialog extends BaseDialog implements IOnSceneTouchListener {
    private final MainActivity activity;
    private final Text messageText;
    private final ToggleButton cancelButton;

    public WaitDialog(final MainActivity activity) {
        super(800, 400, activity.getString(R.string.please_wait), false, true,
              false, activity
        );
        this.activity = activity;

        // The blank string reserves character room for later messages, since AndEngine sizes a
        // Text from its initial text.
        messageText = new Text(0, 30, activity.getScenes().getFont(1),
                               "                                                                                                                                                                                          ",
                               this.activity.getVertexBufferObjectManager()
        );
        messageText.setHorizontalAlign(HorizontalAlign.CENTER);
        messageText.setAutoWrap(AutoWrap.WORDS);
        messageText.setAutoWrapWidth(getPanelWidth() - 20);
        messageText.setScale(0.8f);
        getPanel().attachChild(messageText);

        cancelButton = new ToggleButton(getPanel().getWidth() / 2 - 137, getPanel().getHeight() - 95 - 30,
                activity.getString(R.string.cancel), this.activity
        );
        getPanel().attachChild(cancelButton);
    }

    private boolean isTouchInside(final float x, final float y, final ToggleButton btn) {
        return x >= btn.getLeft() && y >= btn.getTop() && x <= btn.getLeft() + btn.getDefaultWidth()
               && y <= btn.getTop() + btn.getDefaultHeight();
    }


    public void showMessage(final String message) {
        activity.getScenes().getMainMenuScene().setOnSceneTouchListener(this);
        activity.getInput().setState(12);
        messageText.setText(message);
        // The new height is the message's unscaled bottom plus 155 px; the width is unchanged.
        resize(getPanelWidth(), messageText.getY() + messageText.getHeight() + 95 + 60, false);
        // Keeps the button 125 px above the new bottom, the same offset the constructor uses.
        cancelButton.setY(getPanel().getHeight() - 95 - 30);
        setVisible(true);
    }

    /**
     * With sendCommand true the socket is also disconnected; false only closes the dialog and
     * clears update handlers.
     */
    public void close(final boolean sendCommand) {
        if (sendCommand) {
            activity.getMultiplayerClient().getSocket().disconnect();
        }

        try {
            // Any exception from clearing update handlers is swallowed, so the dialog still closes
            // and input returns to the main menu.
            activity.getEngine().clearUpdateHandlers();
        } catch (Exception e) {
        }

        setVisible(false);
        activity.getScenes().getMainMenuScene().setOnSceneTouchListener(activity.getScenes().getMainMenu());
        activity.getInput().setState(2);
    }


    @Override
    public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent event) {
        // Panel-local coordinates come from the panel position alone.
        float touchX = event.getX() - getPanel().getX();
        float touchY = event.getY() - getPanel().getY();
        // A down or move over Cancel shows it pressed and consumes the event. Elsewhere it shows
        // released.
        if (event.isActionDown() || event.isActionMove()) {

            if (isTouchInside(touchX, touchY, cancelButton)) {
                if (event.isActionDown()) {
                    activity.getVibratorHelper().vibrate(
                            50
                    );
                }
                cancelButton.setChecked(false);
                return true;
            } else {
                cancelButton.setChecked(true);
            }
        }
        // A release ends the press; only a release on Cancel closes the dialog and disconnects.
        if (event.isActionUp()) {
            cancelButton.setChecked(true);
            if (isTouchInside(touchX, touchY, cancelButton)) {
                close(true);
                return true;
            }
        }
        return false;
    }


}
