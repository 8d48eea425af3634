/*
 * Lets the player type a five-digit game ID on an on-screen keypad, then start a new multiplayer
 * game, join the typed one, or cancel. show routes main menu scene touches here and empties the
 * entered ID. onSceneTouchEvent edits enteredId on key release. It keeps the join button
 * highlighted, which the touch code treats as disabled, until exactly five digits are typed. Start
 * and join both hide the dialog, show a wait message, drop the socket and reconnect it after a
 * one-second timer, with a pending action set on the multiplayer client.
 */
package ru.rh1.king.media.dialog;

import java.util.ArrayList;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.HorizontalAlign;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;
import ru.rh1.king.media.hud.LetterKey;
import ru.rh1.king.media.hud.ToggleButton;

public class GameIdDialog extends BaseDialog implements IOnSceneTouchListener {
	private final ArrayList<LetterKey> keyButtons = new ArrayList<LetterKey>();
	/**
	 * Holds the digits typed so far, at most five, and is copied into idText after every edit.
	 */
	private String enteredId = "";
	private final MainActivity activity;
	private Rectangle idFrame;
	private ToggleButton cancelButton;
	private ToggleButton startButton;
	private ToggleButton joinButton;
	private Text idText;

	public GameIdDialog(MainActivity activity) {
		super(1400, 650, activity.getString(R.string.multiplayer), false, true,
				false, activity);

		this.activity = activity;

		Text descText = new Text(0, 50, this.activity.getScenes().getFont(1), this.activity.getString(R.string.multiplayer_desc1), this.activity.getVertexBufferObjectManager());
		descText.setHorizontalAlign(HorizontalAlign.CENTER);
		descText.setAutoWrap(AutoWrap.WORDS);
		descText.setAutoWrapWidth(this.getPanelWidth() - 20);
		descText.setScale(0.8f);
		this.getPanel().attachChild(descText);
		

		this.idFrame = new Rectangle(this.getPanel().getWidth() / 2 - 180,
				descText.getY() + descText.getHeight() + 30, 360, 80,
				this.activity.getVertexBufferObjectManager());
		this.idFrame.setColor(0.078431375f, 0.078431375f, 0.078431375f);
		this.getPanel().attachChild(this.idFrame);

		// In AndEngine the nine-character initial text sets how many characters this Text can
		// later hold, which covers the five-digit ID.
		this.idText = new Text(0, 10, this.activity.getScenes().getFont(1), "000000000", this.activity.getVertexBufferObjectManager());
		this.idText.setColor(1, 1, 1);
		this.idText.setX(this.idFrame.getWidth() / 2 - this.idText.getWidth()
				/ 2);
		this.idFrame.attachChild(this.idText);

		// Keys 1-9, then 10 is "0" and 11 is backspace
		LetterKey keyButton;
		String label;
		for (int i = 1; i < 12; i++) {
			label = String.valueOf(i);
			if (i == 11)
				label = "<";
			if (i == 10)
				label = "0";

			// Keys sit in one row 110 apart, starting 629.5 left of the panel centre. With a panel
			// width of 1400, the first key is at x 70.5 and the eleventh at x 1170.5.
			keyButton = new LetterKey(this.getPanel().getWidth() / 2 - 629.5f
					+ (i - 1) * 110, this.idFrame.getY()
					+ this.idFrame.getHeight() + 30, label, this.activity);
			// The loop index is stored as the tag; the release handler decodes digits and
			// backspace from it.
			keyButton.setTag(i);
			this.keyButtons.add(keyButton);
			this.getPanel().attachChild(keyButton);
		}

		// The three buttons share a row 200 below the ID frame: cancel on the left, start in the
		// middle and join on the right.
		this.cancelButton = new ToggleButton(this.getPanel().getWidth() / 2
				- 275 - 137 - 40, this.idFrame.getY() + this.idFrame.getHeight()
				+ 200, this.activity.getString(R.string.cancel), this.activity);
		this.getPanel().attachChild(this.cancelButton);
		
		this.startButton = new ToggleButton(this.getPanel().getWidth() / 2
				- 137 - 10, this.cancelButton.getY(), this.activity.getString(R.string.start_multi_btn), this.activity);
		this.getPanel().attachChild(this.startButton);
		
		this.joinButton = new ToggleButton(this.getPanel().getWidth() / 2
				+ 137 + 20, this.cancelButton.getY(), this.activity.getString(R.string.join), this.activity);
		this.getPanel().attachChild(this.joinButton);	
	}
	
	/**
	 * Unlike hitButton, this uses the key's current position and size; both tests include the
	 * edges.
	 */
	private boolean hitKey(float x, float y, LetterKey key) {
		return x >= key.getX() && y >= key.getY() && x <= key.getX()+key.getWidth() && y <= key.getY()+key.getHeight();
		}
	
	private boolean hitButton(float x, float y, ToggleButton button) {
		return x >= button.getLeft() && y >= button.getTop()
				&& x <= button.getLeft() + button.getDefaultWidth() && y <= button.getTop() + button.getDefaultHeight();
	}
	
	private void clearKeyHighlights() {
		for (LetterKey key : this.keyButtons) {
			key.setSelected(false);
		}
	}

	public void show() {
		// Join starts highlighted because the ID is emptied below, and join accepts touches only
		// once five digits exist.
		this.joinButton.setHighlighted(true);
		this.setVisible(true);
		this.activity.getScenes().getMainMenuScene()
		.setOnSceneTouchListener(this);
		// Input state 9 is set while the dialog is open; hide sets it to 2.
		this.activity.getInput().setState(9);
		this.enteredId = "";
		this.idText.setText(this.enteredId);		
	}
	
	public void hide() {
		this.setVisible(false);
		this.activity.getScenes().getMainMenuScene()
		.setOnSceneTouchListener(this.activity.getScenes().getMainMenu());
		this.activity.getInput().setState(2);
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent te) {
		
		float x = te.getX() - this.getPanel().getX();
		float y = te.getY() - this.getPanel().getY();
		
		if (te.isActionDown() || te.isActionMove()) {			
			// Key highlights are cleared first so at most one key is selected, and a key hit
			// returns before any button is tested.
			clearKeyHighlights();
			for (LetterKey key : this.keyButtons) {
				if (hitKey(x, y, key)) {
					key.setSelected(true);		
					return true;
				}
			}
			
			if (hitButton(x, y, this.cancelButton)) {
				if (te.isActionDown()) this.activity.getVibratorHelper().vibrate(50);
				this.cancelButton.setChecked(false);
				this.startButton.setChecked(true);
				this.joinButton.setChecked(true);
				clearKeyHighlights();
				return true;
			} else
				if (hitButton(x, y, this.startButton)) {
					if (te.isActionDown()) this.activity.getVibratorHelper().vibrate(50);
					this.cancelButton.setChecked(true);
					this.startButton.setChecked(false);
					this.joinButton.setChecked(true);
					clearKeyHighlights();
					return true;
				} else
					if (!this.joinButton.isHighlighted() && hitButton(x, y, this.joinButton)) {
						if (te.isActionDown()) this.activity.getVibratorHelper().vibrate(50);
						this.cancelButton.setChecked(true);
						this.startButton.setChecked(true);
						this.joinButton.setChecked(false);	
						clearKeyHighlights();
						return true;
					} else {
						clearKeyHighlights();
						this.cancelButton.setChecked(true);
						this.startButton.setChecked(true);
						this.joinButton.setChecked(true);
					}
		}

	
		if (te.isActionUp()) {

			// Release first clears every pressed state, then acts on whatever lies under the
			// finger.
			this.cancelButton.setChecked(true);
			this.startButton.setChecked(true);
			this.joinButton.setChecked(true);
			clearKeyHighlights();
			
			for (LetterKey key : this.keyButtons) {
				if (hitKey(x, y, key)) {
					// Tag 10 maps to digit 0. Digits are appended only while fewer than five are
					// present, so a sixth digit press is ignored, and backspace (tag 11) on an
					// empty ID does nothing.
					if (key.getTag() < 11) {
						int tag = key.getTag();
						if (key.getTag() == 10) tag = 0;
						if (this.enteredId.length() < 5) this.enteredId = this.enteredId + String.valueOf(tag);
					} else {
						if (this.enteredId.length() > 0) this.enteredId = this.enteredId.substring(0, this.enteredId.length() - 1);
					}
					this.idText.setText(this.enteredId);
					// The text is recentred because its width changes with each edit. For example,
					// after typing 1, 2, 3, 4, 5 the ID is 12345 and join stops being highlighted.
					this.idText.setX(this.idFrame.getWidth() / 2 - this.idText.getWidth()
							/ 2);
					
					this.joinButton.setHighlighted(this.enteredId.length() != 5);
					
					
					return true;
				}
				
			}		
		
			
			// hide runs first so touches go back to the main menu. The socket is dropped and
			// player names are cleared now, while the reconnect waits one second.
			if (hitButton(x, y, this.startButton)) {
				hide();
				this.activity.getMultiplayerClient().getSocket().disconnect();	
				this.activity.getScenes().getMainMenu().getWaitDialog().showMessage(this.activity.getString(R.string.connecting_for_game_id));
				this.activity.getMultiplayerClient().getPlayerNames().clear();
		        this.activity.getEngine().registerUpdateHandler(new TimerHandler(1, new ITimerCallback()
		        {
		                @Override
		                public void onTimePassed(final TimerHandler pTimerHandler)
		                {
		                    // The handler unregisters itself so the callback runs once. The
		                    // pending action is set before connect is called.
		                    GameIdDialog.this.activity.getEngine().unregisterUpdateHandler(pTimerHandler);   
		    				GameIdDialog.this.activity.getMultiplayerClient().setPendingAction("getGameID");
		    				GameIdDialog.this.activity.getMultiplayerClient().getSocket().connect();
		    				GameIdDialog.this.activity.getGameVars().useRuntimeVars = true;
		                }
		        }));
				
				return true;
			}
			
			if (hitButton(x, y, this.cancelButton)) {
				hide();
				return true;
			}
			
			if (!this.joinButton.isHighlighted() && hitButton(x, y, this.joinButton)) {
				hide();
				// The ID is read from idText before the delay and captured as final for the
				// callback. It has five digits here, since join passes the check above only once
				// five are entered.
				final String id = (String)idText.getText();
				this.activity.getScenes().getMainMenu().getWaitDialog().showMessage(this.activity.getString(R.string.joining_game) + " " + id);
				this.activity.getMultiplayerClient().getPlayerNames().clear();
				this.activity.getMultiplayerClient().getSocket().disconnect();
		        this.activity.getEngine().registerUpdateHandler(new TimerHandler(1, new ITimerCallback()
		        {
		                @Override
		                public void onTimePassed(final TimerHandler pTimerHandler)
		                {
		                    GameIdDialog.this.activity.getEngine().unregisterUpdateHandler(pTimerHandler);   
		                    // Join differs from start in that the game ID is passed to the client
		                    // before the joinGame action is set and connect is called.
		                    GameIdDialog.this.activity.getMultiplayerClient().setGameID(id);
		    				GameIdDialog.this.activity.getMultiplayerClient().setPendingAction("joinGame");
		    				GameIdDialog.this.activity.getMultiplayerClient().getSocket().connect();
		    				GameIdDialog.this.activity.getGameVars().useRuntimeVars = true;
		                }
		        }));
				
				return true;
			}
			
		}
		
		return false;
	}

}
