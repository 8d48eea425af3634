/*
 * Shows the lobby of a newly created multiplayer game: the game ID in a dark frame, and four
 * player slots, each an icon over a background tile with a name beneath. open fills slot 0 with
 * the local player, routes main menu scene touches here and keeps start highlighted, which the
 * touch code treats as disabled. Each addPlayer call fills the next slot and enables start. Cancel
 * closes and disconnects. Start closes without disconnecting and asks the multiplayer client to
 * send game data after a one-second timer.
 */
package ru.rh1.king.media.dialog;

import java.util.ArrayList;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.HorizontalAlign;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;
import ru.rh1.king.media.GraphicsMap;
import ru.rh1.king.media.hud.ToggleButton;

public class PlayerListDialog extends BaseDialog implements IOnSceneTouchListener {
	private final ArrayList<Sprite> playerIcons = new ArrayList<Sprite>();
	private final ArrayList<Text> playerNames = new ArrayList<Text>();
	private final MainActivity activity;
	private Rectangle idFrame;
	private ToggleButton cancelButton;
	private ToggleButton startButton;
	private Text gameIdText;
	/**
	 * Counts the filled slots; slot playerCount - 1 holds the newest player.
	 */
	private int playerCount;

	public PlayerListDialog(MainActivity activity) {
		super(1000, 640, activity.getString(R.string.multiplayer_new), false, true,
				false, activity);

		this.activity = activity;

		Text descText = new Text(0, 30, this.activity.getScenes().getFont(1), this.activity.getString(R.string.multiplayer_new_desc1), this.activity.getVertexBufferObjectManager());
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

		// The nine blank characters set how many characters the game ID text can later hold.
		this.gameIdText = new Text(0, 10, this.activity.getScenes().getFont(1), "         ", this.activity.getVertexBufferObjectManager());
		this.gameIdText.setColor(1, 1, 1);
		this.idFrame.attachChild(this.gameIdText);

		for (int i = 0; i < 4; i++) {
			// Slot i starts 370 left of the panel centre plus 200 per slot, so with a panel width
			// of 1000 the slots are at x 130, 330, 530 and 730. The background tile stays visible,
			// and only the player icon drawn over it is toggled.
			Sprite bgIcon = this.activity.getScenes().createTileSprite(this.getPanel().getWidth() / 2 - 370 + i * 200, this.idFrame.getY() + this.idFrame.getHeight() + 50, GraphicsMap.CONNECT1_ID);
			this.getPanel().attachChild(bgIcon);
			
			Sprite playerIcon = this.activity.getScenes().createTileSprite(this.getPanel().getWidth() / 2 - 370 + i * 200, this.idFrame.getY() + this.idFrame.getHeight() + 50, GraphicsMap.CONNECT2_ID);
			this.getPanel().attachChild(playerIcon);
			this.playerIcons.add(playerIcon);
			
			// The blank text reserves room for names; the x position is set when a name is shown.
			Text playerName = new Text(0, playerIcon.getY() + playerIcon.getHeight() + 20, this.activity.getScenes().getFont(1), "                                       ", this.activity.getVertexBufferObjectManager());
			playerName.setScale(0.7f);
			this.getPanel().attachChild(playerName);
			this.playerNames.add(playerName);
		}
		
		this.cancelButton = new ToggleButton(this.getPanel().getWidth() / 2
				- 275 - 20, this.getPanel().getHeight() - 95 - 30, this.activity.getString(R.string.cancel), this.activity);
		this.getPanel().attachChild(this.cancelButton);
		
		this.startButton = new ToggleButton(this.getPanel().getWidth() / 2
				+ 20, this.cancelButton.getY(), this.activity.getString(R.string.start_multi_btn2), this.activity);
		this.getPanel().attachChild(this.startButton);		
	}
	
	/**
	 * Hides every player icon and blanks every name, leaving the background tiles in place.
	 */
	private void clearPlayers() {
		for (int i = 0; i < this.playerIcons.size(); i++) {
			this.playerIcons.get(i).setVisible(false);
			this.playerNames.get(i).setText("");
		}
	}
	
	private void setPlayerName(int id, String name) {
		this.playerIcons.get(id).setVisible(true);
		String displayName = name;
		// Names over eight characters are cut to eight plus three dots, so abcdefghij shows as
		// abcdefgh..., and the name is then centred under its icon.
		if (name.length() > 8) displayName = name.substring(0, 8) + "...";
		this.playerNames.get(id).setText(displayName);
		this.playerNames.get(id).setX(this.playerIcons.get(id).getX() + this.playerIcons.get(id).getWidth() / 2 - this.playerNames.get(id).getWidth() / 2);
	}
	
	private boolean hitButton(float x, float y, ToggleButton button) {
		return x >= button.getLeft() && y >= button.getTop()
				&& x <= button.getLeft() + button.getDefaultWidth() && y <= button.getTop() + button.getDefaultHeight();
	}
	
	/**
	 * The slot index comes from the count, and only slots 0 to 3 exist, so the count must stay at
	 * four or below.
	 */
	public void addPlayer(String name) {
		this.playerCount++;
		this.setPlayerName(playerCount - 1, name);
		this.startButton.setHighlighted(false);
	}
	
	public void close(boolean leaveGame) {		
		if (leaveGame) this.activity.getMultiplayerClient().getSocket().disconnect();
		// Every engine update handler is removed, which drops any pending timers; any exception
		// from this is ignored.
		try {
			this.activity.getEngine().clearUpdateHandlers();
		} catch (Exception e) {}
		this.setVisible(false);
		this.activity.getScenes().getMainMenuScene()
		.setOnSceneTouchListener(this.activity.getScenes().getMainMenu());
		// Input state 2 is set on close; open sets 11.
		this.activity.getInput().setState(2);
	}

	public void open(String id) {
		this.gameIdText.setText(id);
		this.gameIdText.setX(this.idFrame.getWidth() / 2
				- this.gameIdText.getWidth() / 2);
		this.activity.getScenes().getMainMenuScene()
		.setOnSceneTouchListener(this);
		this.activity.getInput().setState(11);
		this.startButton.setHighlighted(true);
		clearPlayers();
		// Slot 0 always holds the local player, and the count is reset to 1 so the next addPlayer
		// fills slot 1.
		setPlayerName(0, this.activity.getString(R.string.you));
		this.playerCount = 1;
		this.setVisible(true);	
	}
	
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent te) {
		
		float x = te.getX() - this.getPanel().getX();
		float y = te.getY() - this.getPanel().getY();
		
		if (te.isActionDown() || te.isActionMove())  {			
			if (hitButton(x, y, this.cancelButton)) {
				if (te.isActionDown()) this.activity.getVibratorHelper().vibrate(50);				
				this.cancelButton.setChecked(false);
				this.startButton.setChecked(true);
				return true;
			} else
				if (!this.startButton.isHighlighted() && hitButton(x, y, this.startButton)) {
					if (te.isActionDown()) this.activity.getVibratorHelper().vibrate(50);				
					this.cancelButton.setChecked(true);
					this.startButton.setChecked(false);
					return true;
				} else {
					this.cancelButton.setChecked(true);
					this.startButton.setChecked(true);
				}
		}
	
		if (te.isActionUp()) {

			this.cancelButton.setChecked(true);
			this.startButton.setChecked(true);
			
			
			if (!this.startButton.isHighlighted() && hitButton(x, y, this.startButton)) {
				// close must run before the timer is registered, because it clears all update
				// handlers and would otherwise remove the new timer. close(false) keeps the socket
				// connected for sendGameData.
				close(false);	
				this.activity.getScenes().getMainMenu().getWaitDialog().showMessage(this.activity.getString(R.string.waiting_for_data));
		        this.activity.getEngine().registerUpdateHandler(new TimerHandler(1, new ITimerCallback()
		        {
		                @Override
		                public void onTimePassed(final TimerHandler pTimerHandler)
		                {
		                	// The timer unregisters itself so the game data is sent once.
		                	PlayerListDialog.this.activity.getEngine().unregisterUpdateHandler(pTimerHandler);   
		                	PlayerListDialog.this.activity.getMultiplayerClient().sendGameData();
		                }
		        }));
				return true;
			}	
			
			if (hitButton(x, y, this.cancelButton)) {
				// Cancel leaves the game by disconnecting the socket.
				close(true);
				return true;
			}
			
		}
		
		return false;
	}

}
