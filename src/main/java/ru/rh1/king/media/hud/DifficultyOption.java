/*
 * Builds one 160-pixel-high settings row with a title, a dimmer subtitle, a top divider line and
 * one of two difficulty icons at its right edge. The row starts transparent, and setHighlighted
 * paints it solid while it has focus. activate passes the row itself to the preferences menu's
 * difficulty dialog, which can then call setSelectedIndex on it to swap the visible icon.
 */
package ru.rh1.king.media.hud;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.primitive.Line;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;

import ru.rh1.king.MainActivity;
import ru.rh1.king.media.GraphicsMap;

public class DifficultyOption extends Rectangle {

	/**
	 * Prefix of the event name that activate dispatches to the main menu's dialogs.
	 */
	private final String key;
	private final MainActivity activity;
	/**
	 * Positions 0 and 1 are the only selectedIndex values the constructor and setSelectedIndex
	 * accept; any other value throws on lookup, and null throws when unboxed.
	 */
	private final List<Sprite> icons = new ArrayList<Sprite>(2);

	public DifficultyOption(float width, MainActivity activity, String pTitle, String pSubTitle, String key, Integer selectedIndex) {
		super(0f, 0f, width, 160f, activity.getVertexBufferObjectManager());

		this.activity = activity;

		setColor(0.0f, 0.0f, 0.0f, 0.0f);

		Text text0 = new Text(0f, 0f, activity.getScenes().getFont(1), pTitle, activity.getVertexBufferObjectManager());
		text0.setScale(0.9f);
		// Text scales about its centre, so shifting it left by half the width lost to scaling puts
		// its visible left edge at x 20: a 200-wide title shown at 180 is placed at 10.
		text0.setPosition(20f - (text0.getWidth() - text0.getWidthScaled()) / 2f, 27f);

		attachChild(text0);

		Text text1 = new Text(0f, 0f, activity.getScenes().getFont(1), pSubTitle, activity.getVertexBufferObjectManager());
		text1.setScale(0.75f);
		text1.setPosition(20f - (text1.getWidth() - text1.getWidthScaled()) / 2f, 80f);
		text1.setColor(0.7843137255f, 0.7843137255f, 0.7843137255f);

		attachChild(text1);

		Line borderLine = new Line(0f, 0f, getWidth(), 0f, activity.getVertexBufferObjectManager());
		borderLine.setColor(0.3529411765f, 0.3529411765f, 0.3529411765f, 1f);

		attachChild(borderLine);

		icons.add(this.activity.getScenes().createTileSprite(0f, 0f, GraphicsMap.BRAIN0_SMALL_ID));
		icons.get(0).setVisible(false);
		attachChild(icons.get(0));

		icons.add(this.activity.getScenes().createTileSprite(0f, 0f, GraphicsMap.BRAIN1_SMALL_ID));
		icons.get(1).setVisible(false);
		attachChild(icons.get(1));
		
		// Only the chosen icon is moved into place; the other stays hidden at the origin until
		// setSelectedIndex picks it. The icon sits 55 from the right edge and is centred
		// vertically, so in a 700-wide row an 80-by-60 icon lands at 565, 50.
		icons.get(selectedIndex).setVisible(true);
		icons.get(selectedIndex).setPosition(getWidth() - icons.get(selectedIndex).getWidth() - 55f, getHeight() / 2f - icons.get(selectedIndex).getHeight() / 2f);

		this.key = key;
	}

	public void activate() {
		activity.getVibratorHelper().vibrate(50);
		// The dialog is given this row so it can call setSelectedIndex on it; the dispatched event
		// is the key plus "_clicked", and the input state then switches to 6.
		activity.getScenes().getPreferencesMenu().getDifficultyDialog().show("difficulty", this);
		activity.getScenes().getMainMenu().getDialogs().dispatch(key + "_clicked");
		activity.getInput().setState(6);
	}

	public void setSelectedIndex(Integer selectedIndex) {
		// Hides every icon first, so exactly one stays visible even when the index has not
		// changed.
		for (Sprite sprite : icons)
			sprite.setVisible(false);
		icons.get(selectedIndex).setVisible(true);
		icons.get(selectedIndex).setPosition(getWidth() - icons.get(selectedIndex).getWidth() - 55f, getHeight() / 2f - icons.get(selectedIndex).getHeight() / 2f);
	}

	public void setHighlighted(boolean highlighted) {
		if (highlighted)
			setColor(0.3529411765f, 0.3529411765f, 0.3529411765f, 1f);
		else
			setColor(0.0f, 0.0f, 0.0f, 0.0f);
	}

}
