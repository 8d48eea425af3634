/*
 * Asks a question with two labelled buttons and turns the choice into a string command. The
 * constructor sizes the panel around the message and places the buttons. A release on a button
 * dispatches firstCommand or secondCommand through the main menu's dialog dispatcher. No method
 * here changes visibility, input state or touch listeners.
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

public class QuestionDialog extends BaseDialog implements IOnSceneTouchListener {
    private final MainActivity activity;
    private final ToggleButton firstButton;
    private final ToggleButton secondButton;
    /**
     * Both commands are dispatched as given, with no check that they are non-null or distinct.
     */
    private final String firstCommand;
    private final String secondCommand;

    public QuestionDialog(final MainActivity activity, final String firstBtnLabel,
                          final String secondBtnLabel, final String message,
                          final String firstCommand, final String secondCommand
    ) {
        super(800, 270, activity.getString(R.string.question), false, true,
              false, activity
        );
        this.activity = activity;

        this.firstCommand = firstCommand;
        this.secondCommand = secondCommand;

        // The message is centred, wrapped at panel width − 20 and scaled 0.8.
        Text messageText = new Text(0, 30, activity.getScenes().getFont(1), message,
                                    this.activity.getVertexBufferObjectManager()
        );
        messageText.setHorizontalAlign(HorizontalAlign.CENTER);
        messageText.setAutoWrap(AutoWrap.WORDS);
        messageText.setAutoWrapWidth(getPanelWidth() - 20);
        messageText.setScale(0.8f);
        getPanel().attachChild(messageText);


        // The panel height becomes the unscaled message height plus 200 px for the buttons; the
        // width stays 800.
        super.resize(getPanel().getWidth(), messageText.getHeight() + 200, false);

        // Placed after the resize so the Y follows the final height: 25 px either side of the
        // centre, with the first button shifted a further 275 px left.
        firstButton = new ToggleButton(getPanelWidth() / 2 - 275 - 25, getPanelHeight() - 95 - 40,
                                       firstBtnLabel, this.activity
        );
        getPanel().attachChild(firstButton);

        // Uses the first button's Y so both buttons share one row.
        secondButton = new ToggleButton(getPanelWidth() / 2 + 25, firstButton.getY(),
                                        secondBtnLabel, this.activity
        );
        getPanel().attachChild(secondButton);
    }

    /**
     * The main menu's dialog dispatcher decides what each command does.
     */
    private void sendCommand(final String command) {
        activity.getScenes().getMainMenu().getDialogs().dispatch(command);
    }

    private boolean isTouchInside(final float x, final float y, final ToggleButton btn) {
        return x >= btn.getLeft() && y >= btn.getTop() &&
               x <= btn.getLeft() + btn.getDefaultWidth()
               && y <= btn.getTop() + btn.getDefaultHeight();
    }

    public void onFirstChosen() {
        sendCommand(firstCommand);
    }

    public void onSecondChosen() {
        sendCommand(secondCommand);
    }


    @Override
    public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent event) {
        // Panel-local coordinates come from the panel position alone, with no resolution-policy
        // offset.
        float touchX = event.getX() - getPanel().getX();
        float touchY = event.getY() - getPanel().getY();
        // Pressing or dragging onto a button shows it pressed and the other released, and consumes
        // the event. Elsewhere, both show released.
        if (event.isActionDown() || event.isActionMove()) {

            if (isTouchInside(touchX, touchY, firstButton)) {
                if (event.isActionDown()) {
                    activity.getVibratorHelper().vibrate(
                            50
                    );
                }
                firstButton.setChecked(false);
                secondButton.setChecked(true);
                return true;
            }
            if (isTouchInside(touchX, touchY, secondButton)) {
                if (event.isActionDown()) {
                    activity.getVibratorHelper().vibrate(
                            50
                    );
                }
                firstButton.setChecked(true);
                secondButton.setChecked(false);
                return true;
            } else {
                firstButton.setChecked(true);
                secondButton.setChecked(true);
            }
        }
        // A release resets both looks, then runs the command of the button it lands on. The first
        // button is tested first.
        if (event.isActionUp()) {
            firstButton.setChecked(true);
            secondButton.setChecked(true);
            if (isTouchInside(touchX, touchY, firstButton)) {
                onFirstChosen();
                return true;
            }
            if (isTouchInside(touchX, touchY, secondButton)) {
                onSecondChosen();
                return true;
            }
        }
        return false;
    }
}
