package ru.rh1.king.media.dialog;

import android.content.Intent;
import android.net.Uri;

import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.HorizontalAlign;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;
import ru.rh1.king.media.GraphicsMap;
import ru.rh1.king.media.hud.ToggleButton;

/**
 * Dialog used for rating
 * @link BaseDialog
 */
public class RateDialog extends BaseDialog implements IOnSceneTouchListener {

	/** Rate and not yet button */
	private final ToggleButton notYetButton, rateButton;
	/** Activity reference */
	private final MainActivity activity; 

	/**
	 * Instantiates a new rate dialog.
	 *
	 * @param mainActivity the main activity
	 */
	public RateDialog(MainActivity mainActivity) {
		// The height starts at 0 and is set by resize() below, once the wrapped text has been
		// measured.
		super(1100, 0, mainActivity.getString(R.string.king_game), false, true, false, mainActivity);
		this.setVisible(false);
		this.setZIndex(1000);
		activity = mainActivity;
		
		getPanel().attachChild(activity.getScenes().createTileSprite(40, 40, GraphicsMap.MEDVED_ID));
		
		Text ratetext = new Text(40 + 210, 0, activity.getScenes().getFont(1), activity.getString(R.string.ask_for_rating), activity.getVertexBufferObjectManager());
		ratetext.setHorizontalAlign(HorizontalAlign.LEFT);
		ratetext.setAutoWrap(AutoWrap.WORDS);
		ratetext.setScale(0.8f);
		ratetext.setAutoWrapWidth(getPanel().getWidth() - 220);
		// Scaling happens around the centre, so the offset between the unscaled and scaled heights
		// is taken out to put the visible text top at 40.
		ratetext.setY(40 - ((ratetext.getHeight() - ratetext.getHeightScaled()) / 2.0f));
		getPanel().attachChild(ratetext);
		
		notYetButton = new ToggleButton((getPanel().getWidth() / 2.0f) - 275 - 20, 0, activity.getString(R.string.not_yet), activity);
		rateButton = new ToggleButton((getPanel().getWidth() / 2.0f) + 20, 0, activity.getString(R.string.rate), activity);
		
		getPanel().attachChild(notYetButton);
		getPanel().attachChild(rateButton);
		// The final height covers the scaled text, plus room of 95 * 2 for the buttons and margin.
		super.resize(getPanel().getWidth(), ratetext.getY() + ratetext.getHeightScaled() + ((ratetext.getHeight() - ratetext.getHeightScaled()) / 2.0f) + 95 * 2, false);
		
		// The buttons sit 40 pixels above the bottom of the resized panel; rate copies the same
		// top value.
		notYetButton.setTop(getPanelHeight() - 95 - 40);
		rateButton.  setTop(notYetButton.getY());
	}

	/**
	 * Checks if is touch inside.
	 *
	 * @param x the x
	 * @param y the y
	 * @param toggleButton the toggle button
	 * @return true, if is touch inside
	 * @see ToggleButton
	 */
	private boolean isTouchInside(float x, float y, ToggleButton toggleButton) {
		// Unlike the keyboard, the bounds here are inclusive and use the button's default size.
		return ((x >= toggleButton.getLeft()) && (y >= toggleButton.getTop()) && 
			(x <= toggleButton.getLeft() + toggleButton.getDefaultWidth()) && 
			(y <= toggleButton.getTop() + toggleButton.getDefaultHeight()));
	}
	
	/**
	 * Show itself
	 * @see BaseDialog
	 */
	public void show() {
		this.setVisible(true);
		// Sets input state 21 and routes rate-scene touches to this dialog.
		activity.getInput().setState(21);
		activity.getScenes().getTableScene().setOnSceneTouchListener(this);
	}
	
	/**
	 * hide itself
	 * @see BaseDialog
	 */
	public void hide() {
		// hide() always sets state 1 and the media player listener, whatever was active before
		// show().
		activity.getInput().setState(1);
		activity.getScenes().getTableScene().setOnSceneTouchListener(activity.getCardTouchHandler());
		this.setVisible(false);
	}

	/**
	 * On scene touch event.
	 *
	 * Process touch events based on input coordinates
	 * find which button is pressed and perform the appropriate action
	 * If rate is pressed open the store page of the app
	 * If not yet is pressed just hide itself
	 * 
	 * @param scene the scene
	 * @param event the event
	 * @return true, if successful
	 */
	@Override
	public boolean onSceneTouchEvent(Scene scene, TouchEvent event) {
		float x = event.getX() - getPanel().getX() - activity.getResolutionPolicy().getOffsetX();
		float y =  event.getY() - getPanel().getY() - activity.getResolutionPolicy().getOffsetY();

		
		if (event.isActionDown() || event.isActionMove()) {
			if (isTouchInside(x, y, notYetButton)) { // NOT YET
				// A checked state of false marks the pressed button; the other is reset to
				// checked.
				if (event.isActionDown()) activity.getVibratorHelper().vibrate(50);
				notYetButton.setChecked(false);
				rateButton.setChecked(true);
				return true;
			} else if (isTouchInside(x, y, rateButton)) { // RATE
				if (event.isActionDown()) activity.getVibratorHelper().vibrate(50);
				rateButton.setChecked(false);
				notYetButton.setChecked(true);
				return true;
			} else {
				// If the finger is on neither button, both are reset to unpressed.
				notYetButton.setChecked(true);
				rateButton.setChecked(true);
			}
		}
		if (event.isActionUp()) {
			// Both buttons look released again before the action runs.
			notYetButton.setChecked(true);
			rateButton.setChecked(true);

			if (isTouchInside(x, y, notYetButton)) { // NOT YET
				this.hide();
				return true;
			}

			if (isTouchInside(x, y, rateButton)) { // RATE
				Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
			    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			    // The store intent starts only if some activity can handle it, which avoids an
			    // ActivityNotFoundException on devices without a store app. The dialog hides
			    // either way.
			    if (activity.getPackageManager().queryIntentActivities(goToMarket, 0).size() > 0) {
			        activity.startActivity(goToMarket);
			    }
			    this.hide();
			    return true;
			}
		}
		
		return false;
	}

}
