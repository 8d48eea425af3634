/*
 * Builds a 160-pixel settings row with a title, a dimmer subtitle, a top divider and a checked or
 * unchecked checkbox sprite at its right edge. activate does one of two things. If the option
 * restarts the game and the preferences menu is not yet dirty, it opens the restart dialog.
 * Otherwise it flips the checkbox and stores the new value as a boolean preference under key.
 * Flipping a restarting option also clears the last game event and saves state.
 */
package ru.rh1.king.media.hud;

import org.andengine.entity.primitive.Line;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;

import android.widget.Toast;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;
import ru.rh1.king.media.GraphicsMap;

public class ToggleOption extends Rectangle {

	/**
	 * Preference name written by activate, passed to the restart dialog and returned by getKey.
	 */
	private final String key;
	private final boolean restartsGame;
	private final MainActivity activity;

	/**
	 * Tracks which checkbox sprite is visible; activate rereads the state from onIcon rather than
	 * relying on this field.
	 */
	private boolean on;
	private final Sprite onIcon;
	private final Sprite offIcon;

	public ToggleOption(float width, MainActivity activity, String pTitle, String pSubTitle, String pToggleType, boolean state, boolean restartsGame) {
		super(0f, 0f, width, 160f, activity.getVertexBufferObjectManager());

		setColor(0.0f, 0.0f, 0.0f, 0.0f);

		Text text0 = new Text(0f, 0f, activity.getScenes().getFont(1), pTitle, activity.getVertexBufferObjectManager());
		text0.setScale(0.9f);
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

		onIcon = activity.getScenes().createTileSprite(0f, 0f, GraphicsMap.CHECKBOX_CHECKED_ID);
		// Both sprites share the same spot, 55 from the right edge and centred vertically, and
		// exactly one of them is visible.
		onIcon.setPosition(getWidth() - onIcon.getWidth() - 55f, getHeight() / 2f - onIcon.getHeight() / 2f);
		onIcon.setVisible(state);
		attachChild(onIcon);

		offIcon = activity.getScenes().createTileSprite(0f, 0f, GraphicsMap.CHECKBOX_UNCHECKED_ID);
		offIcon.setPosition(getWidth() - offIcon.getWidth() - 55f, getHeight() / 2f - offIcon.getHeight() / 2f);
		offIcon.setVisible(!state);
		attachChild(offIcon);

		on = state;
		key = pToggleType;
		this.restartsGame = restartsGame;

		this.activity = activity;
	}

	private void setIconState(boolean state) {
		onIcon.setVisible(state);
		offIcon.setVisible(!state);
	}

	public void activate() {
		activity.getVibratorHelper().vibrate(50);
		// On this branch nothing is toggled or stored; the checkbox flips only on the else branch.
		if (restartsGame && !activity.getScenes().getPreferencesMenu().isDirty()) {
			// Changing this option restarts the game, so ask for confirmation first
			activity.getScenes().getSettingsScene().setOnSceneTouchListener(activity.getScenes().getPreferencesMenu().getRestartDialog());
			activity.getScenes().getPreferencesMenu().getRestartDialog().show(key);
			activity.getInput().setState(7);
		} else {
			// Derived from the visible sprite, so on becomes the opposite of what was shown: a
			// shown tick gives false.
			on = !onIcon.isVisible();

			setIconState(on);

			// The preference is written before any restart work, so it is stored even when the
			// method returns early below.
			activity.getGameVars().setBoolPref(key, on);

			if (restartsGame) {
				activity.getGameVars().getState().lastEvent = null;

				activity.getCardStore().saveVars();

				// With a dirty preferences menu the reset is still saved, but the toast is
				// skipped.
				if (activity.getScenes().getPreferencesMenu().isDirty())
					return;

				activity.toastOnUIThread(activity.getString(R.string.game_restarted), Toast.LENGTH_SHORT);
			}
		}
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
