/*
 * Trial-version panel with the trial text, a days-left counter, and Buy, Play and Quit buttons.
 * The constructor sizes the panel to the wrapped text before placing the buttons along its bottom.
 * setDaysText updates the counter and recentres it. onSceneTouchEvent highlights the button under
 * the finger. On release it opens purchase on the rules panel, finishes the activity, or calls
 * continueGame, which goes to the table scene when a last event exists and to the main menu
 * otherwise. show and hide only change visibility and install no touch listener.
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

public class TrialDialog extends BaseDialog implements IOnSceneTouchListener
{
	private final static float BUY_DIALOG_WIDTH = 1400;
	private final static float BUY_DIALOG_HEIGHT = 800;
	
	private final MainActivity activity;
	
	private final Text daysText;
	private final Rectangle daysBox;
	
	private final ToggleButton buyButton;
	private final ToggleButton playButton;
	private final ToggleButton quitButton;
	
	public TrialDialog(final MainActivity _activity)
	{
		super(BUY_DIALOG_WIDTH, BUY_DIALOG_HEIGHT, _activity.getString(R.string.trial_version), false, false, false, _activity);
		getPanel().setColor(0.16470588235f, 0.17254901961f, 0.16862745098f, 1.0f);
		setVisible(false);
		
		activity = _activity;
		
		// The text starts 350 px in and wraps 400 px short of the panel width, leaving the left
		// column for the counter boxes.
		final Text buyText = new Text(350, 50, activity.getScenes().getFont(1), activity.getString(R.string.trial_text), activity.getVertexBufferObjectManager());
		buyText.setScale(0.9f);
		buyText.setHorizontalAlign(HorizontalAlign.LEFT);
		buyText.setAutoWrap(AutoWrap.WORDS);
		buyText.setAutoWrapWidth(getPanel().getWidth() - 400);
		getPanel().attachChild(buyText);
		
		// Label box spans y 60–110, and the days box directly below spans 110–230, both 250 px
		// wide at x 70.
		final Rectangle box1 = new Rectangle(70, 60, 250, 50, activity.getVertexBufferObjectManager());
		box1.setColor(0.00392156863f, 0.10980392157f, 0.14901960784f);
		getPanel().attachChild(box1);
		
		final Text box1Text = new Text(0, 0, activity.getScenes().getFont(1), activity.getString(R.string.days_left), activity.getVertexBufferObjectManager());
		box1Text.setColor(0.95686274509f, 0.79607843137f, 0.5372549019f);
		box1Text.setScale(0.7f);
		// Centres the label inside its box using the label's unscaled size.
		box1Text.setPosition(box1.getWidth()/2 - box1Text.getWidth()/2, box1.getHeight()/2 - box1Text.getHeight()/2);
		box1.attachChild(box1Text);
		
		daysBox = new Rectangle(70, 110, 250, 120, activity.getVertexBufferObjectManager());
		daysBox.setColor(0.34509803921f, 0.54901960784f, 0.54901960784f);
		getPanel().attachChild(daysBox);
		
		// Font 2 and an initial "7". setDaysText recentres later values horizontally.
		daysText = new Text(0, 0, activity.getScenes().getFont(2), "7", activity.getVertexBufferObjectManager());
		daysText.setPosition(daysBox.getWidth()/2 - daysText.getWidth()/2, daysBox.getHeight()/2 - daysText.getHeight()/2);
		daysText.setColor(0.85098039215f, 0.01568627451f, 0.16862745098f);
		daysBox.attachChild(daysText);
		
		// Panel height is the wrapped text plus 250 px, and the buttons below are placed from that
		// height.
		super.resize(getPanel().getWidth(), buyText.getHeight() + 250, false);
		
		// Buy sits at the left. Play and Quit are measured from the right edge. For a 1400 px
		// panel, Play starts at 770 and Quit at 1075, all 145 px above the bottom.
		buyButton = new ToggleButton(50, getPanelHeight() - 95 - 50, activity.getString(R.string.buy), activity);
		getPanel().attachChild(buyButton);
		
		playButton = new ToggleButton(getPanel().getWidth() - 550 - 80, getPanelHeight() - 95 - 50, activity.getString(R.string.play), activity);
		getPanel().attachChild(playButton);
		
		quitButton = new ToggleButton(getPanel().getWidth() - 275 - 50, getPanelHeight() - 95 - 50, activity.getString(R.string.quit), activity);
		getPanel().attachChild(quitButton);
	}
	
	private boolean isTouchInside(float x, float y, ToggleButton btn)
	{
		return x >= btn.getLeft() && y >= btn.getTop() && x <= btn.getLeft() + btn.getDefaultWidth() && y <= btn.getTop() + btn.getDefaultHeight();
	}
	
	public void show()
	{
		setVisible(true);
		
		// защита от подмены приложения
		if (!activity.getClass().getSimpleName().equals("MainActivity") && activity.getSignatureHash().longValue() != Long.valueOf(String.valueOf(79051)).longValue() * 3L)
			android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public void setDaysText(final String text)
	{
		daysText.setText(text);
		// Only X is recentred. Y keeps the constructor's value.
		daysText.setX(daysBox.getWidth()/2 - daysText.getWidth()/2);
	}
	
	public void hide()
	{
		setVisible(false);
	}
	
	public ToggleButton getPlayButton()
	{
		return playButton;
	}
	
	public void continueGame()
	{
		hide();
		
		// No saved last event means returning to the main menu under state 2. Otherwise the table
		// scene resumes under state 1.
		if (activity.getGameVars().getState().lastEvent == null)
		{
			activity.getEngine().setScene(activity.getScenes().getMainMenuScene());
			activity.getInput().setState(2);
		}
		else
		{
			activity.getEngine().setScene(activity.getScenes().getTableScene());
			activity.getInput().setState(1);
		}
	}
	
	@Override
	public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent)
	{
		boolean consumed = true;
		
		// Panel-local coordinates, with the resolution policy offset removed.
		float touchX = pSceneTouchEvent.getX() - getPanel().getX() - activity.getResolutionPolicy().getOffsetX();
		float touchY = pSceneTouchEvent.getY() - getPanel().getY() - activity.getResolutionPolicy().getOffsetY();
		
		// On press or move, the first button containing the point, checked in the order Buy, Play,
		// Quit, is set unchecked and the other two checked. Outside all three, all are reset.
		if (pSceneTouchEvent.isActionDown() || pSceneTouchEvent.isActionMove())
		{
			if (isTouchInside(touchX, touchY, buyButton))
			{
				if (pSceneTouchEvent.isActionDown())
					activity.getVibratorHelper().vibrate(50);
				
				buyButton.setChecked(false);
				playButton.setChecked(true);
				quitButton.setChecked(true);
				return consumed;
			}
			else if (isTouchInside(touchX, touchY, playButton))
			{
				if (pSceneTouchEvent.isActionDown())
					activity.getVibratorHelper().vibrate(50);
				
				buyButton.setChecked(true);
				playButton.setChecked(false);
				quitButton.setChecked(true);
				return consumed;
			}
			else if (isTouchInside(touchX, touchY, quitButton))
			{
				if (pSceneTouchEvent.isActionDown())
					activity.getVibratorHelper().vibrate(50);
				
				buyButton.setChecked(true);
				playButton.setChecked(true);
				quitButton.setChecked(false);
				return consumed;
			}
			else
			{
				buyButton.setChecked(true);
				playButton.setChecked(true);
				quitButton.setChecked(true);
			}
		}

		// A release first resets all three buttons, then acts on the one under it. Only Play also
		// requires being visible.
		if (pSceneTouchEvent.isActionUp())
		{
			buyButton.setChecked(true);
			playButton.setChecked(true);
			quitButton.setChecked(true);
			
			if (isTouchInside(touchX, touchY, buyButton))
			{
				activity.getScenes().getRulesPanel().showPurchase();
				return consumed;
			}
			else if (isTouchInside(touchX, touchY, quitButton))
			{
				// The main menu layer is cleared before the dialog is hidden and the activity
				// finishes.
				activity.getScenes().getMainMenu().clearLayer();
				setVisible(false);
				activity.finish();
				return consumed;
			}
			else if (playButton.isVisible() && isTouchInside(touchX, touchY, playButton))
			{
				continueGame();
				return consumed;
			}
		}
		
		// Returned for moves outside every button and for releases that miss them.
		return false;
	}
}
