/*
 * Shows end-of-game results over the table scene: the leading player's name, one row per seat with
 * a name and a game score, and an OK button. show rebuilds all panel content each time and takes
 * over the table scene's touch listener; hide gives it back to the card touch handler. Releasing
 * over OK runs finishGame, which hides the dialog. Depending on useRuntimeVars, it then either
 * confirms over the multiplayer socket or posts a local "game_over_end" message.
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

public class GameOverDialog extends BaseDialog implements IOnSceneTouchListener {

	private final MainActivity activity;
	/**
	 * Replaced by a new button on every show, because show first detaches all panel children.
	 */
	private ToggleButton okButton;

	public GameOverDialog(MainActivity activity) {
		// Fixed 900x610 panel, vertically centered, with no horizontal inset.
		super(900, 610, activity.getString(R.string.game_over), false, true, false, activity);		
		this.activity = activity;
		setZIndex(500);
		setVisible(false);
		getPanel().setColor(0.015686274509804f, 0.298039215686275f, 0.160784313725490f);
	}

	private boolean isInside(float x, float y, ToggleButton button) {
		if (x >= button.getLeft() && y >= button.getTop() &&
			x <= button.getLeft() + button.getDefaultWidth() &&
			y <= button.getTop() + button.getDefaultHeight()) {
			return true;
		}

		return false;
	}

	private void finishGame() {
		hide();
		// The multiplayer branch only emits the confirmation; the local branch posts
		// "game_over_end" with zero delay.
		if (activity.getGameVars().useRuntimeVars)
			activity.getMultiplayerClient().getSocket().emit("gameOverConfirm");
		else
			activity.getHandler().postDelayed("game_over_end", 0, 0, 0L);
	}

	public void show() {
		activity.getScenes().getHelpDialog().hide();

		// Detaching under the engine lock keeps the update and draw thread from walking the panel
		// while its children are removed.
		activity.getEngineLock().lock();
		getPanel().detachChildren();
		activity.getEngineLock().unlock();

		int winner = activity.getRules().leadingPlayer();
		// In multiplayer the leader's index is passed through seatForPlayer before its name is
		// looked up.
		if (activity.getGameVars().useRuntimeVars)
			winner = activity.getMultiplayerClient().seatForPlayer(winner);

		Text winnerText = new Text(0, 50, activity.getScenes().getFont(1), activity.getString(R.string.winner) + ": " + activity.getGameVars().getPlayerName(winner, activity), activity.getVertexBufferObjectManager());
		winnerText.setHorizontalAlign(HorizontalAlign.CENTER);
		winnerText.setAutoWrap(AutoWrap.WORDS);
		winnerText.setAutoWrapWidth(getPanelWidth() - 20);
		getPanel().attachChild(winnerText);

		// Seats 1 to 4 give rows at y 158, 228, 298 and 368, each 62 tall, so the last row ends at
		// 430. Row grey rises through 80, 100, 120 and 140 out of 255.
		for (int i = 1; i < 5; i++) {
			int player = i;
			if (activity.getGameVars().useRuntimeVars)
				player = activity.getMultiplayerClient().playerForSeat(i);

			// Rows and scores go by seat i and names by the seat named player, so in multiplayer each
			// row pairs the name of the player in seat i with that player's score.
			Rectangle row = new Rectangle(0, i * 70 + 88, getPanel().getWidth(), 62, activity.getVertexBufferObjectManager());
			row.setColor((60 + i * 20) / 255f, (60 + i * 20) / 255f, (60 + i * 20) / 255f);
			row.setZIndex(100);
			getPanel().attachChild(row);

			Text playerText = new Text(0, player * 70 + 90, activity.getScenes().getFont(1), activity.getGameVars().getPlayerName(player, activity), activity.getVertexBufferObjectManager());
			playerText.setScale(0.8f);
			playerText.setZIndex(200);
			// Scaling is about the center, so x is shifted back by half the shrink. For example, a
			// 200-wide name scaled to 160 gets x = 10, which puts its visible left edge at 30.
			playerText.setX(30 - (playerText.getWidth() - playerText.getWidthScaled()) / 2);
			getPanel().attachChild(playerText);

			// Players are numbered from 1, so a player's score sits at index player - 1.
			Text scoreText = new Text(0, i *  70 + 90, activity.getScenes().getFont(1), String.valueOf(activity.getGameVars().getState().scoreGame[player - 1]), activity.getVertexBufferObjectManager());
			scoreText.setScale(0.8f);
			scoreText.setZIndex(150);
			scoreText.setX(300 + getPanel().getWidth() / 2 - scoreText.getWidth() / 2);
			getPanel().attachChild(scoreText);
		}

		// Spans exactly the four score cells, from y 158 down 272 units to 430, centered on the
		// same x as the score texts.
		Rectangle scoreRect = new Rectangle(300 + getPanel().getWidth() / 2 - 80, 158, 160, 272, activity.getVertexBufferObjectManager());
		scoreRect.setColor(0.23529411764706f, 0.23529411764706f, 0.23529411764706f, 0.4f);
		scoreRect.setZIndex(140);
		getPanel().attachChild(scoreRect);

		// Sorting by z-index draws the rows (100) under the score strip (140), the scores (150)
		// and the names (200).
		getPanel().sortChildren();

		// Created after the sort and attached last among the panel's children.
		okButton = new ToggleButton(getPanel().getWidth() / 2 - 95 - 42,
				getPanel().getHeight() - 95 - 45, activity.getString(R.string.ok), activity);
		getPanel().attachChild(okButton);

		setVisible(true);
		activity.getScenes().getTableScene().setOnSceneTouchListener(this);
	}

	public void hide() {
		setVisible(false);
		activity.getScenes().getTableScene().setOnSceneTouchListener(activity.getCardTouchHandler());
	}

	@Override
	public boolean onSceneTouchEvent(final Scene scene, final TouchEvent touchEvent) {
		// Coordinates are made panel-relative to match the button's bounds. A down or move over
		// the button shows it pressed and consumes the event; anywhere else restores it.
		float x = touchEvent.getX() - getPanel().getX();
		float y = touchEvent.getY() - getPanel().getY();

		if (touchEvent.isActionDown() || touchEvent.isActionMove()) {
			if (isInside(x, y, okButton)) {
				if (touchEvent.isActionDown()) {
					activity.getVibratorHelper().vibrate(50);
				}
				okButton.setChecked(false);
				return true;
			} else
				okButton.setChecked(true);
		}

		// Release always restores the button, and finishGame runs only if the finger lifts inside
		// it.
		if (touchEvent.isActionUp()) {
			okButton.setChecked(true);
			if (isInside(x, y, okButton)) {
				finishGame();
				return true;
			}
		}

		return false;
	}
}
