/*
 * Builds a 160-pixel settings row for choosing the game type, with a title, a dimmer subtitle, a
 * top divider and one of three game-type icons at the right edge. activate takes one of two paths.
 * For a premium row whose preferences menu is not yet dirty, it opens the restart dialog and
 * routes scene touches to it; otherwise it opens the game-type dialog with this row.
 * setSelectedIndex swaps the visible icon and, for a premium row, also clears the last game event,
 * saves state and tells the player that the game restarted.
 */
package ru.rh1.king.media.hud;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.primitive.Line;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;

import android.widget.Toast;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;
import ru.rh1.king.media.GraphicsMap;

public class GameTypeOption extends Rectangle {

	private final String gameType;
	private final MainActivity activity;
	/**
	 * Holds the three icons in order, so selectedIndex must be 0, 1 or 2.
	 */
	private final List<Sprite> icons = new ArrayList<Sprite>(3);
	private final boolean premium;

	public GameTypeOption(float width, MainActivity activity, String pTitle, String pSubTitle, String gameType, Integer selectedIndex, boolean premium) {
		super(0f, 0f, width, 160f, activity.getVertexBufferObjectManager());

		this.activity = activity;

		setColor(0.0f, 0.0f, 0.0f, 0.0f);

		Text text0 = new Text(0f, 0f, activity.getScenes().getFont(1), pTitle, activity.getVertexBufferObjectManager());
		text0.setScale(0.9f);
		// Moves the title left by half the width lost to its 0.9 scale about the centre, so its
		// visible left edge sits at x 20.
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

		icons.add(this.activity.getScenes().createTileSprite(0f, 0f, GraphicsMap.GAME_TYPE_1_SMALL_ID));
		icons.get(0).setVisible(false);
		attachChild(icons.get(0));

		icons.add(this.activity.getScenes().createTileSprite(0f, 0f, GraphicsMap.GAME_TYPE_2_SMALL_ID));
		icons.get(1).setVisible(false);
		attachChild(icons.get(1));

		icons.add(this.activity.getScenes().createTileSprite(0f, 0f, GraphicsMap.GAME_TYPE_3_SMALL_ID));
		icons.get(2).setVisible(false);
		attachChild(icons.get(2));

		// The icon is right-aligned 55 from the edge and centred vertically; the two hidden icons
		// stay at the origin until one of them is selected.
		icons.get(selectedIndex).setVisible(true);
		icons.get(selectedIndex).setPosition(getWidth() - icons.get(selectedIndex).getWidth() - 55f, getHeight() / 2f - icons.get(selectedIndex).getHeight() / 2f);

		this.gameType = gameType;
		this.premium = premium;
	}

	public void activate() {
		activity.getVibratorHelper().vibrate(50);
		// The restart dialog is offered only while the preferences menu is not dirty; once it is
		// dirty, the same tap goes straight to the game-type dialog.
		if (premium && !activity.getScenes().getPreferencesMenu().isDirty()) {
			// Changing the game type restarts the game, so ask for confirmation first
			activity.getScenes().getSettingsScene().setOnSceneTouchListener(activity.getScenes().getPreferencesMenu().getRestartDialog());
			activity.getScenes().getPreferencesMenu().getRestartDialog().show(gameType);
			// Input state 7 goes with the restart dialog, while the game-type dialog path below
			// uses state 8.
			activity.getInput().setState(7);
		} else {
			activity.getScenes().getPreferencesMenu().getGameTypeDialog().show("game_type", this);
			// The event name is the game type plus "_clicked".
			activity.getScenes().getMainMenu().getDialogs().dispatch(gameType + "_clicked");
			activity.getInput().setState(8);
		}
	}

	public void setSelectedIndex(Integer selectedIndex) {
		for (Sprite sprite : icons)
			sprite.setVisible(false);
		icons.get(selectedIndex).setVisible(true);
		icons.get(selectedIndex).setPosition(getWidth() - icons.get(selectedIndex).getWidth() - 55f, getHeight() / 2f - icons.get(selectedIndex).getHeight() / 2f);

		// For a premium row, the new selection also resets the game: lastEvent is cleared before
		// saveVars runs, and the toast comes last.
		if (premium) {
			activity.getGameVars().getState().lastEvent = null;

			activity.getCardStore().saveVars();

			// The toast text comes from a string resource and is posted through the activity's
			// UI-thread helper.
			activity.toastOnUIThread(activity.getString(R.string.game_restarted), Toast.LENGTH_SHORT);
		}
	}

	public void setHighlighted(boolean highlighted) {
		if (highlighted)
			setColor(0.3529411765f, 0.3529411765f, 0.3529411765f, 1f);
		else
			setColor(0.0f, 0.0f, 0.0f, 0.0f);
	}

	/**
	 * Returns the game type given at construction, the same string passed to the restart dialog
	 * and used in the dispatched event.
	 */
	public String getGameType() {
		return gameType;
	}

}
