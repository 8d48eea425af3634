/*
 * Asks the player to confirm ending a multiplayer game, with a No and a Yes button under a wrapped
 * description. show switches to the main menu scene and routes that scene's touches here.
 * onSceneTouchEvent turns those touches into button states and clicks. No calls hide, which gives
 * touch handling back to the main menu and returns to the table scene. Yes asks the multiplayer
 * client to terminate the game.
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

public class ConfirmDialog extends BaseDialog implements IOnSceneTouchListener {
	private final MainActivity activity;
	private ToggleButton noButton;
	private ToggleButton yesButton;

	public ConfirmDialog(final MainActivity activity) {
		super(800, 270, activity.getString(R.string.question), false, true,
				false, activity);

		this.activity = activity;
		// Starts hidden; only show makes it visible.
		this.setVisible(false);

		Text descText = new Text(0, 20, this.activity.getScenes().getFont(1), this.activity.getString(R.string.multiplayerTerminate), this.activity.getVertexBufferObjectManager());
		descText.setHorizontalAlign(HorizontalAlign.CENTER);
		descText.setAutoWrap(AutoWrap.WORDS);
		descText.setAutoWrapWidth(this.getPanelWidth() - 20);
		descText.setScale(0.8f);
		this.getPanel().attachChild(descText);
		

		// The panel keeps its built width, and its height becomes the wrapped description's height
		// plus 190, which leaves room below the text for the button row.
		super.resize(this.getPanel().getWidth(),
				descText.getHeight() + 190, false);

		// Buttons
        this.noButton = new ToggleButton(this.getPanelWidth() / 2 - 275 - 25,
                this.getPanelHeight() - 95 - 40,
                this.activity.getString(R.string.btn_no), this.activity);
        this.getPanel().attachChild(this.noButton);
        
		// The pair sits around the panel centre: No starts 300 left of it and Yes 25 right of it,
		// both at panel height minus 135. With a panel width of 800, No is at x 100 and Yes at x
		// 425.
		this.yesButton = new ToggleButton(this.getPanelWidth() / 2 + 25,
                this.noButton.getY(),
                this.activity.getString(R.string.btn_yes), this.activity);
        this.getPanel().attachChild(this.yesButton);
        
		
	}

	/**
	 * This is an inclusive bounds test in panel-local coordinates. It uses the button's left, top
	 * and default size rather than its current size.
	 */
	private boolean hitButton(float x, float y, ToggleButton button) {
		return x >= button.getLeft() && y >= button.getTop()
				&& x <= button.getLeft() + button.getDefaultWidth() && y <= button.getTop() + button.getDefaultHeight();
	}

	private void onNoClicked() {
		this.hide();	
	}
	
	private void onYesClicked() {
		// The dialog is not hidden here; what happens next is left to the multiplayer client.
		this.activity.getMultiplayerClient().terminateGame();
	}

	public void show() {
		this.activity.getScenes().showScene(
				this.activity.getScenes().getMainMenuScene());
		this.activity.getScenes().getMainMenuScene()
				.setOnSceneTouchListener(this);
		// Input state 15 is set while the dialog is open; hide sets it to 1.
		this.activity.getInput().setState(15);
		this.setVisible(true);
	}
	
	public void hide() {
		this.activity.getScenes().getMainMenuScene()
		.setOnSceneTouchListener(this.activity.getScenes().getMainMenu());
		this.setVisible(false);
		this.activity.getInput().setState(1);
		this.activity.getScenes().showScene(
				this.activity.getScenes().getTableScene());
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent te) {
		
		// Touch coordinates are made relative to the panel so they can be compared with the
		// buttons' positions.
		float x = te.getX() - this.getPanel().getX();
		float y = te.getY() - this.getPanel().getY();
		
		if (te.isActionDown() || te.isActionMove()) {
			if (hitButton(x, y, this.noButton)) {
				// Vibration fires only on the initial down, not on moves. The touched button gets
				// setChecked(false) and the other gets true; touching elsewhere sets both to true
				// and falls through.
				if (te.isActionDown()) this.activity.getVibratorHelper().vibrate(50);
				this.noButton.setChecked(false);
				this.yesButton.setChecked(true);
				return true;
			} else if (hitButton(x, y, this.yesButton)) {
				if (te.isActionDown()) this.activity.getVibratorHelper().vibrate(50);
				this.noButton.setChecked(true);
				this.yesButton.setChecked(false);
				return true;
			} else {
				this.noButton.setChecked(true);
				this.yesButton.setChecked(true);		
			}			
		}

	
		// Release resets both buttons, then fires whichever one lies under the finger. A release
		// outside both returns false so the scene can handle it.
		if (te.isActionUp()) {
			this.noButton.setChecked(true);
			this.yesButton.setChecked(true);

			if (hitButton(x, y, this.noButton)) {
				this.onNoClicked();
				return true;
			} 
			
			if (hitButton(x, y, this.yesButton)) {
				this.onYesClicked();
				return true;
			}
		}

		
		return false;
	}

}
