/*
 * Shows a help panel over the table scene. The constructor builds a heading, a grey rule, a
 * word-wrapped body and an OK button once. show() fills the two texts, resizes the panel around
 * the body, sets input state 20 and makes this dialog the table scene's touch listener. A release
 * on OK calls hide(), which hands table touches back to the card touch handler and sets input
 * state 1.
 */
package ru.rh1.king.media.dialog;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.HorizontalAlign;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;
import ru.rh1.king.media.hud.ToggleButton;

public class HelpDialog extends BaseDialog implements IOnSceneTouchListener {
	private final MainActivity activity;
	private final ToggleButton okButton;
	private final Text headingText;
	private final Text bodyText;

    public HelpDialog(final MainActivity activity) {
        super(1400, 0, activity.getString(R.string.help), false, true,
              false, activity
        );

        // Starts hidden, with z-index 1000 so it outranks siblings that have lower z-indices.
        setVisible(false);
        setZIndex(1000);

        this.activity = activity;

        // The long blank string reserves character room, because an AndEngine Text sizes its
        // buffer from its initial text; titles passed to show() have to fit within it.
        headingText = new Text(30, 40, this.activity.getScenes().getFont(1),
                              "                                                                                               ",
                              this.activity.getVertexBufferObjectManager()
        );
        getPanel().attachChild(headingText);

        // The rule sits 4 px below the heading, using the blank heading's height, and is inset 30
        // px on each side.
        Rectangle separator = new Rectangle(
                30, headingText.getY() + headingText.getHeight() + 4,
                getPanel().getWidth() - 30 * 2, 2, this.activity.getVertexBufferObjectManager()
        );
        separator.setColor(100 / 255.0f, 100 / 255.0f, 100 / 255.0f);
        getPanel().attachChild(separator);

		// The body wraps at panel width + 220 from x = -120 and is scaled 0.8 about its centre. On
		// the 1400-wide panel that is a 1620 box centred at 690, which shows as 1296 px spanning
		// about 42 to 1338.
		bodyText = new Text(-120, 100, activity.getScenes().getFont(1),
                            "                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                ",
                            this.activity.getVertexBufferObjectManager()
		);
		bodyText.setHorizontalAlign(HorizontalAlign.LEFT);
		bodyText.setAutoWrap(AutoWrap.WORDS);
		bodyText.setScale(0.8f);
		bodyText.setAutoWrapWidth(getPanel().getWidth() + 220);
		getPanel().attachChild(bodyText);


        // This is only the starting spot; show() moves the button again once the panel is resized.
        okButton = new ToggleButton(getPanelWidth() / 2 - 137, getPanelHeight() - 95 - 40,
                                    this.activity.getString(R.string.ok), this.activity
        );
		getPanel().attachChild(okButton);
	}

    /**
     * Hit test against the button's default, unscaled bounds in panel-local coordinates; touches
     * on the edges count as inside.
     */
    private boolean isTouchInside(final float x, final float y, final ToggleButton btn) {
        return x >= btn.getLeft() && y >= btn.getTop() &&
               x <= btn.getLeft() + btn.getDefaultWidth()
               && y <= btn.getTop() + btn.getDefaultHeight();
    }

	/**
	 * Restores input state 1 and the card handler as table listener, whether or not the dialog was
	 * showing.
	 */
	public void hide() {
        activity.getInput().setState(1);
        activity.getScenes().getTableScene().setOnSceneTouchListener(
                activity.getCardTouchHandler());
		setVisible(false);
	}

	public void show(final String title, final String message) {
		headingText.setText(title);

		bodyText.setText(message);
		// Scaling is about the centre, so the visible top is lower by (height - scaledHeight) / 2;
		// subtracting that puts the visible top at 140. For example, height 500 and scaled 400
		// give Y = 90, so the visible top is 90 + 50 = 140.
		bodyText.setY(140 - (bodyText.getHeight() - bodyText.getHeightScaled()) / 2);
        // The new height is the body's visible bottom plus 170 px for the button. With the numbers
        // above: 90 + 50 + 400 + 170 = 710.
        super.resize(getPanel().getWidth(),
                     bodyText.getY() + bodyText.getHeightScaled() + (bodyText.getHeight() - bodyText
                             .getHeightScaled()) / 2 + 170
                , false);
		// Measured from the new height, so the button stays 135 px above the bottom.
		okButton.setTop(getPanelHeight() - 95 - 40);
		setVisible(true);
        activity.getInput().setState(20);

		// From here on, every table-scene touch comes to this dialog until hide().
		activity.getScenes().getTableScene().setOnSceneTouchListener(this);
	}

	@Override
	public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent event) {
        // Converts to panel-local coordinates by removing the panel position and the resolution
        // policy's offsets.
        float touchX = event.getX() - getPanel().getX() - activity.getResolutionPolicy().getOffsetX();
        float touchY = event.getY() - getPanel().getY() - activity.getResolutionPolicy().getOffsetY();
		// A down or move over the button shows it pressed (unchecked) and consumes the event.
		// Anywhere else the released look comes back, so dragging off cancels the press.
		if (event.isActionDown() || event.isActionMove()) {

			if (isTouchInside(touchX, touchY, okButton)) {
				if (event.isActionDown()) {
                    activity.getVibratorHelper().vibrate(
                            50
                    );
				}
				okButton.setChecked(false);

				return true;
			} else {
				okButton.setChecked(true);
			}
		}
		// A release always resets the look. Only a release inside the button closes the dialog;
		// every other event returns false.
		if (event.isActionUp()) {
			okButton.setChecked(true);
			if (isTouchInside(touchX, touchY, okButton)) {
				hide();
				return true;
			}
		}
		return false;
	}
}
