/*
 * Shows a modal text message over the trial scene, with or without an OK button, and sizes the
 * panel to fit the wrapped text. showMessage sets the text, resizes the panel, moves the button to
 * the new bottom edge and routes the trial scene's touches to this dialog. onSceneTouchEvent
 * tracks presses on the button. A release inside it calls hideMessage, which hands touches back to
 * the bottom panel and resumes play only when the full version is owned.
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

/**
 * Trial scene message box. With okVisible false it cannot be closed by touch, only by hideMessage(true).
 */
public class MessageDialog2 extends BaseDialog implements IOnSceneTouchListener
{
	private final static int MESSAGE_DIALOG_WIDTH = 700;
	private final static int MESSAGE_DIALOG_HEIGHT = 270;
	
	private final ToggleButton okButton;
	private final Text messageText;
	
	private final MainActivity activity;
	
	public MessageDialog2(final MainActivity _activity)
	{
		super(MESSAGE_DIALOG_WIDTH, MESSAGE_DIALOG_HEIGHT, _activity.getString(R.string.message), false, true, false, _activity);
		setVisible(false);
		activity = _activity;
		
		// AndEngine sizes a Text's vertex buffer from its initial string, so this long blank
		// placeholder sets how many characters showMessage can later put in the text.
		messageText = new Text(0, 50, activity.getScenes().getFont(1),
			"                                                                                                                                                                                                                                                ",
			activity.getVertexBufferObjectManager());
		messageText.setHorizontalAlign(HorizontalAlign.CENTER);
		messageText.setAutoWrap(AutoWrap.WORDS);
		messageText.setAutoWrapWidth(getPanel().getWidth());
		messageText.setScale(0.8f);
		getPanel().attachChild(messageText);
		
		// Left edge is half the panel width minus 137, and the top is 95 + 40 px above the panel's
		// bottom. showMessage recomputes the top after every resize.
		okButton = new ToggleButton(getPanelWidth() /2 - 137, getPanelHeight() - 95 - 40, activity.getString(R.string.ok), activity);
		getPanel().attachChild(okButton);
	}
	
	/**
	 * Hit test in panel-local coordinates against the button's default size, with inclusive edges.
	 */
	private boolean isTouchInside(float x, float y, ToggleButton btn)
	{
		return x >= btn.getLeft() && y >= btn.getTop() && x <= btn.getLeft() + btn.getDefaultWidth() && y <= btn.getTop() + btn.getDefaultHeight();
	}
	
	public void showMessage(final String _message, final boolean okVisible)
	{
		// Any purchase view open on the rules panel is closed before the message appears.
		activity.getScenes().getRulesPanel().closePurchase();
		
		messageText.setText(_message);
		okButton.setVisible(okVisible);
		
		// Height follows the wrapped text: 240 px extra with the button, 100 without. For example,
		// 60 px of text with OK gives a 300 px panel. The width stays unchanged.
		super.resize(getPanel().getWidth(), messageText.getHeight() + (okVisible ? 240 : 100), false);
		
		// Repositioned after the resize because the button's top depends on the new panel height.
		okButton.setTop(getPanelHeight() - 95 - 40);
		
		setVisible(true);
		activity.getInput().setState(17);
		// Touches on the trial scene now reach onSceneTouchEvent until hideMessage restores the
		// bottom panel as listener.
		activity.getScenes().getTrialScene().setOnSceneTouchListener(this);
	}

	public void hideMessage(boolean force)
	{
		// Without force, a message whose OK button is hidden stays open.
		if (force || okButton.isVisible())
		{
			activity.getInput().setState(16);
			activity.getScenes().getTrialScene().setOnSceneTouchListener(activity.getScenes().getBottomPanel());
			
			setVisible(false);
			
			// Without the full version, input state and listener are restored but continueGame is
			// not called.
			if (activity.getAuthManager().hasFullVersion())
			{
				activity.getScenes().getBottomPanel().continueGame();
			}
		}
	}

	@Override
	public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent)
	{
		boolean consumed = false; 
		
		// With the button hidden, every touch falls through and returns false.
		if (okButton.isVisible())
		{
			// Turns scene coordinates into panel-local ones, also removing the resolution policy
			// offset, so they match the button's panel-relative bounds.
			float touchX = pSceneTouchEvent.getX() - getPanel().getX() - activity.getResolutionPolicy().getOffsetX();
			float touchY = pSceneTouchEvent.getY() - getPanel().getY() - activity.getResolutionPolicy().getOffsetY();
			
			if (pSceneTouchEvent.isActionDown() || pSceneTouchEvent.isActionMove())
			{
				if (isTouchInside(touchX, touchY, okButton))
				{
					if (pSceneTouchEvent.isActionDown())
						activity.getVibratorHelper().vibrate(50);
					
					// While the finger is over the button it stays unchecked and the event is
					// consumed. Moving off sets it checked again, so only the release triggers an
					// action.
					okButton.setChecked(false);
					return true;
				}
				else
				{
					okButton.setChecked(true);
				}
			}
			
			// A release always resets the button. Only a release inside it closes the dialog,
			// through a forced hide.
			if (pSceneTouchEvent.isActionUp())
			{
				okButton.setChecked(true);
				
				if (isTouchInside(touchX, touchY, okButton))
				{
					hideMessage(true);
					consumed = true;
				}
			}
		}
		
		return consumed;
	}
}
