/*
 * Main-menu dialog showing the slow-network message with a "don't show again" checkbox and an OK
 * button. showSlowNetwork lays out the text, checkbox and button, resets the box to ticked and
 * takes the main menu scene's touches. On release, onSceneTouchEvent toggles the checkbox over its
 * frame or calls confirm over OK. confirm saves the preference, hides the dialog and restores the
 * menu listener, then either shows the restart dialog or takes its second choice directly. The
 * checkbox's state lives only in which of its two sprites is visible.
 */
package ru.rh1.king.media.dialog;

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

public class SlowNetworkDialog extends BaseDialog implements IOnSceneTouchListener
{
	private final static int SLOW_NETWORK_DIALOG_WIDTH = 1000;
	private final static int SLOW_NETWORK_DIALOG_HEIGHT = 270;
	
	private final ToggleButton okButton;
	private final Rectangle checkboxFrame;
	private final Sprite checkedBox;
	private final Sprite uncheckedBox;
	private final Text messageText;
	
	private final MainActivity activity;
	
	public SlowNetworkDialog(final MainActivity _activity)
	{
		super(SLOW_NETWORK_DIALOG_WIDTH, SLOW_NETWORK_DIALOG_HEIGHT, _activity.getString(R.string.message), false, true, false, _activity);
		setVisible(false);
		activity = _activity;
		
		// The blank placeholder fixes the character capacity that later setText calls can use.
		messageText = new Text(0, 30, activity.getScenes().getFont(1), "                                                                                                                                                                                                                                                          ", activity.getVertexBufferObjectManager());
		messageText.setHorizontalAlign(HorizontalAlign.CENTER);
		messageText.setAutoWrap(AutoWrap.WORDS);
		messageText.setAutoWrapWidth(getPanelWidth() - 20);
		messageText.setScale(0.8f);
		getPanel().attachChild(messageText);
		
		// First sizing uses the placeholder's height. showSlowNetwork resizes again once the real
		// text is set.
		super.resize(getPanel().getWidth(), messageText.getHeight() + 190, false);
		
		// Placed from the panel height after that first resize, and moved again in
		// showSlowNetwork.
		okButton = new ToggleButton(getPanelWidth()/2 - 137, getPanelHeight() - 95 - 40, activity.getString(R.string.btn_ok), activity);
		
		// The frame has alpha 0, so it is not drawn itself. It carries both box sprites and the
		// label as children, so they move together, and it gives one rectangle for the toggle hit
		// test.
		checkboxFrame = new Rectangle(0, 0, 0, 0, activity.getVertexBufferObjectManager());
		checkboxFrame.setAlpha(0);
		
		// Both sprites share the same position, and the code keeps exactly one of them visible.
		checkedBox = activity.getScenes().createTileSprite(messageText.getX(), 0, GraphicsMap.CHECKBOX_CHECKED_ID);
		checkboxFrame.attachChild(checkedBox);
		
		uncheckedBox = activity.getScenes().createTileSprite(messageText.getX(), 0, GraphicsMap.CHECKBOX_UNCHECKED_ID);
		checkboxFrame.attachChild(uncheckedBox);
		
		// The label starts right after the box sprite's width, 4 px down.
		Text checkboxText = new Text(checkedBox.getWidth(), 4, activity.getScenes().getFont(1), activity.getString(R.string.dont_show_again), activity.getVertexBufferObjectManager());
		checkboxText.setScale(0.8f);
		checkboxFrame.attachChild(checkboxText);
		
		// The frame spans from the left edge of the checked box to the end of the label. Its
		// size is what the release hit test in onSceneTouchEvent uses.
		final float innerCheckboxWidth = checkboxText.getX() + checkboxText.getWidth();
		
		checkboxFrame.setWidth(innerCheckboxWidth);
		checkboxFrame.setHeight(uncheckedBox.getHeight());
		
		// Centres the frame horizontally. Its Y is set in showSlowNetwork.
		checkboxFrame.setX(getPanel().getWidth()/2 - checkboxFrame.getWidth()/2);
		
		getPanel().attachChild(checkboxFrame);
		getPanel().attachChild(okButton);
	}
	
	private boolean isTouchInside(float x, float y, ToggleButton btn)
	{
		return x >= btn.getLeft() && y >= btn.getTop() && x <= btn.getLeft() + btn.getDefaultWidth() && y <= btn.getTop() + btn.getDefaultHeight();
	}
	
	public void showSlowNetwork()
	{
		messageText.setText(activity.getString(R.string.slow_network_message));
		
		// Only the real message's height is known here, so the checkbox goes 20 px below it. The
		// box always starts ticked.
		checkboxFrame.setY(messageText.getY() + messageText.getHeight() + 20);
		checkedBox.setVisible(true);
		uncheckedBox.setVisible(false);
		
		// For example, a 120 px message gives a 430 px panel. The 310 px allowance, up from 190 in
		// the constructor, leaves room for the checkbox between text and button.
		super.resize(getPanel().getWidth(), messageText.getHeight() + 310, false);
		
		// The button follows the new bottom edge, 135 px above it.
		okButton.setY(getPanelHeight() - 95 - 40);
		
		// Touches go to onSceneTouchEvent until hide hands them back to the main menu.
		activity.getScenes().getMainMenuScene().setOnSceneTouchListener(this);
		activity.getInput().setState(22);
		setVisible(true);
	}

	public void hide()
	{
		setVisible(false);
		activity.getScenes().getMainMenuScene().setOnSceneTouchListener(activity.getScenes().getMainMenu());
		// State 2 is also what TrialDialog.continueGame sets when it returns to the main menu
		// scene.
		activity.getInput().setState(2);
	}
	
	public void confirm()
	{
		// Stores whether the message shows again: it does while the box is unticked.
		activity.getGameVars().setBoolPref("showSlowNetworkMessage", uncheckedBox.isVisible());
		
		hide();
		
		// With a saved last event, the restart dialog is shown and given the touches under state
		// 3. Otherwise its second option is taken at once without asking.
		if (activity.getGameVars().getState().lastEvent != null)
		{
			activity.getScenes().getMainMenu().getRestartMultiDialog().setVisible(true);
			activity.getInput().setState(3);
			activity.getScenes().getMainMenuScene().setOnSceneTouchListener(activity.getScenes().getMainMenu().getRestartMultiDialog());
		}
		else
		{
			activity.getScenes().getMainMenu().getRestartMultiDialog().onSecondChosen();
		}
	}
	
	@Override
	public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent)
	{
		// True only on the paths that return early. Every other path ends at the final false.
		boolean consumed = true;
		
		float touchX = pSceneTouchEvent.getX() - getPanel().getX();
		float touchY = pSceneTouchEvent.getY() - getPanel().getY();
		
		if (pSceneTouchEvent.isActionDown() || pSceneTouchEvent.isActionMove())
		{
			if (isTouchInside(touchX, touchY, okButton))
			{
				if (pSceneTouchEvent.isActionDown())
					activity.getVibratorHelper().vibrate(50);
				
				okButton.setChecked(false);
				return consumed;
			}
			else
			{
				okButton.setChecked(true);
			}
		}

		if (pSceneTouchEvent.isActionUp())
		{
			okButton.setChecked(true);
			
			// The frame test is inclusive on X and strict on Y. Toggling flips both sprites, so
			// exactly one stays visible.
			if (touchX >= checkboxFrame.getX() && touchY > checkboxFrame.getY() && touchX <= checkboxFrame.getX() + checkboxFrame.getWidth() && touchY < checkboxFrame.getY() + checkboxFrame.getHeight())
			{
				checkedBox.setVisible(!checkedBox.isVisible());
				uncheckedBox.setVisible(!uncheckedBox.isVisible());
			}
			
			// The OK test runs after the checkbox test, on the same release.
			if (isTouchInside(touchX, touchY, okButton))
			{
				confirm();
				return consumed;
			}
		}
		
		// Reached for releases away from OK, including checkbox toggles, and for presses outside
		// the button.
		return false;
	}
}
