/*
 * Builds a 160-pixel settings row with a title, a dimmer description line that can be rewritten
 * later, and a top divider. activate only vibrates and dispatches the stored event name to the
 * main menu's dialogs. key is only stored here and returned by getKey.
 */
package ru.rh1.king.media.hud;

import org.andengine.entity.primitive.Line;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.text.Text;

import ru.rh1.king.MainActivity;

public class TextOption extends Rectangle {

	private final String eventName;
	private final MainActivity activity;
	private final Text descriptionText;
	private final String key;

	public TextOption(float width, MainActivity activity, String pTitle, String pDescription, String eventName, String key) {
		super(0f, 0f, width, 160f, activity.getVertexBufferObjectManager());

		setColor(0.0f, 0.0f, 0.0f, 0.0f);

		Text text0 = new Text(0f, 0f, activity.getScenes().getFont(1), pTitle, activity.getVertexBufferObjectManager());
		text0.setScale(0.9f);
		text0.setPosition(20f - (text0.getWidth() - text0.getWidthScaled()) / 2f, 27f);

		attachChild(text0);

		// Created with a long blank string so the text buffer can hold longer descriptions later
		descriptionText = new Text(0f, 0f, activity.getScenes().getFont(1), "                                                                                               ",
				activity.getVertexBufferObjectManager());
		// The placeholder sets the text's capacity; the real description replaces it before
		// scaling and positioning, and setDescription relies on the same capacity.
		descriptionText.setText(pDescription);
		descriptionText.setScale(0.75f);
		// As with the title, the text is offset by half the width lost to the 0.75 scale so its
		// visible left edge is at x 20; this must be recomputed whenever the text changes.
		descriptionText.setPosition(20f - (descriptionText.getWidth() - descriptionText.getWidthScaled()) / 2f, 80f);
		descriptionText.setColor(0.7843137255f, 0.7843137255f, 0.7843137255f);

		attachChild(descriptionText);

		Line borderLine = new Line(0f, 0f, getWidth(), 0f, activity.getVertexBufferObjectManager());
		borderLine.setColor(0.3529411765f, 0.3529411765f, 0.3529411765f, 1f);

		attachChild(borderLine);

		this.eventName = eventName;
		this.activity = activity;
		this.key = key;
	}

	public void activate() {
		activity.getVibratorHelper().vibrate(50);
		// Unlike the other option rows, this opens no dialog and leaves the input state unchanged.
		activity.getScenes().getMainMenu().getDialogs().dispatch(eventName);
	}

	public void setDescription(String pDescription) {
		descriptionText.setText(pDescription);
		// Recomputes the offset because the new text has a different width: a 400-wide description
		// shown at 300 is placed at 20 - 50 = -30.
		descriptionText.setPosition(20f - (descriptionText.getWidth() - descriptionText.getWidthScaled()) / 2f, 80f);
	}

	public void setHighlighted(boolean highlighted) {
		if (highlighted)
			setColor(0.3529411765f, 0.3529411765f, 0.3529411765f, 1f);
		else
			setColor(0.0f, 0.0f, 0.0f, 0.0f);
	}

	public String getKey() {
		return key;
	}

}
