/*
 * Presents a choice between two difficulty tiles on the settings scene and stores the chosen index
 * under the "difficulty" preference. show() loads the stored value into both selectedIndex and
 * savedIndex, lights that tile and routes the settings scene's touches to onSceneTouchEvent.
 * close() hands touches back to the preferences menu. While a finger is down or moving, the code
 * tracks the lit tile and which of Save or Cancel is held. It acts only when the finger lifts
 * while still over that same button, and both buttons leave by dispatching "<prefix>_hide" to the
 * main menu's dialog set.
 */
package ru.rh1.king.media.dialog;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;
import ru.rh1.king.media.GraphicsMap;
import ru.rh1.king.media.hud.DifficultyOption;
import ru.rh1.king.media.hud.ToggleButton;

public class DifficultyDialog extends BaseDialog implements IOnSceneTouchListener
{
	private final MainActivity activity;
	/**
	 * Tile index equals the stored difficulty value; alpha 1 marks the lit tile and alpha 0 hides
	 * its fill.
	 */
	private final Rectangle optionRects[] = new Rectangle[2];
	private String mEventPrefix;
	/**
	 * Lit tile; savedIndex keeps what show() loaded so Save can tell whether anything changed.
	 */
	private int selectedIndex = 1;
	private int savedIndex = 1;
	private final ToggleButton cancelButton;
	private final ToggleButton saveButton;
	/**
	 * 1 while Save is held, 2 while Cancel is held, null otherwise; set on down or move, read on
	 * up.
	 */
	private Integer pressedButton = null;
	private DifficultyOption callback;

	public DifficultyDialog(final MainActivity aActivity)
	{
		super(800, 400, aActivity.getString(R.string.difficulty), false, true, true, aActivity);
		this.activity = aActivity;

		// Both 150-pixel tiles sit 30 pixels from the panel centre: with width 800 the first spans
		// 220 to 370 and the second 430 to 580.
		this.optionRects[0] = new Rectangle(this.getPanelWidth() / 2 - 180, 60, 150, 150, this.activity.getVertexBufferObjectManager());
		this.optionRects[0].setColor(0.96862745f, 0.68235296f, 0.16470589f, 0);
		this.optionRects[0].attachChild(this.activity.getScenes().createTileSprite(10, 10, GraphicsMap.BRAIN0_ID));
		this.getPanel().attachChild(this.optionRects[0]);

		this.optionRects[1] = new Rectangle(this.getPanelWidth() / 2 + 30, 60, 150, 150, this.activity.getVertexBufferObjectManager());
		this.optionRects[1].setColor(0.96862745f, 0.68235296f, 0.16470589f, 0);
		this.optionRects[1].attachChild(this.activity.getScenes().createTileSprite(10, 10, GraphicsMap.BRAIN1_ID));
		this.getPanel().attachChild(this.optionRects[1]);

		this.cancelButton = new ToggleButton(0, 0, this.activity.getString(R.string.cancel), this.activity);
		// Cancel ends 20 pixels left of centre and 30 above the panel bottom; Save starts 20 right
		// of centre on the same row.
		this.cancelButton.setLeft(this.getPanelWidth() / 2 - this.cancelButton.getWidth() - 20);
		this.cancelButton.setTop(this.getPanelHeight() - this.cancelButton.getHeight() - 30);
		this.getPanel().attachChild(this.cancelButton);

		this.saveButton = new ToggleButton(this.getPanelWidth() / 2 + 20, this.cancelButton.getY(), this.activity.getString(R.string.save), this.activity);
		this.getPanel().attachChild(this.saveButton);

		this.setVisible(false);
	}

	public void close()
	{
		// Undoes what show() set up: input state goes back to 4 and the preferences menu again
		// receives settings touches.
		this.activity.getInput().setState(4);
		this.activity.getScenes().getSettingsScene().setOnSceneTouchListener(this.activity.getScenes().getPreferencesMenu());
		this.setVisible(false);
	}

	public void show(final String eventPrefix, final DifficultyOption aCallback)
	{
		this.optionRects[0].setAlpha(0);
		this.optionRects[1].setAlpha(0);
		// The stored value indexes optionRects directly, so it has to be 0 or 1; 1 is passed as
		// the default.
		this.selectedIndex = this.savedIndex = this.activity.getGameVars().getIntPref("difficulty", Integer.valueOf(1));
		this.optionRects[this.selectedIndex].setAlpha(1f);
		this.setVisible(true);
		this.activity.getScenes().getSettingsScene().setOnSceneTouchListener(this);
		
		this.mEventPrefix = eventPrefix;
		this.callback = aCallback;
	}

	@Override
	public boolean onSceneTouchEvent(final Scene aScene, final TouchEvent aTouch)
	{
		// Tiles and buttons are positioned relative to the panel, so the touch is made panel-local
		// first.
		final float touchX = aTouch.getX() - this.getPanel().getX();
		final float touchY = aTouch.getY() - this.getPanel().getY();

		if (aTouch.isActionDown() || aTouch.isActionMove())
		{
			for (int i = 0; i < 2; i++)
			{
				this.optionRects[i].setAlpha(0);
				// Cleared on every pass, so a press survives only if a button check below sets it
				// again for this event.
				this.pressedButton = null;

				// Hit area is padded 30 pixels on each side, making a 150 tile react over 210 by
				// 210; the release test below uses the exact bounds.
				if (touchX >= this.optionRects[i].getX() - 30 && touchY >= this.optionRects[i].getY() - 30 && touchX <= this.optionRects[i].getX() + this.optionRects[i].getWidth() + 30 && touchY <= this.optionRects[i].getY() + this.optionRects[i].getHeight() + 30)
				{
					if (aTouch.isActionDown())
					{
						this.activity.getVibratorHelper().vibrate(50);
					}
					this.selectedIndex = i;
				}
			}
			// A touch that hit no tile re-lights the earlier choice, so dragging across empty
			// space never clears it.
			this.optionRects[this.selectedIndex].setAlpha(1f);

			if (touchX >= this.saveButton.getLeft() && touchY >= this.saveButton.getTop() && touchX < this.saveButton.getLeft() + this.saveButton.getDefaultWidth() && touchY <= this.saveButton.getTop() + this.saveButton.getDefaultHeight())
			{
				if (aTouch.isActionDown())
				{
					this.activity.getVibratorHelper().vibrate(50);
				}
				// setChecked(false) is the pressed look here and true the resting one; lighting
				// one button rests the other.
				this.saveButton.setChecked(false);
				this.cancelButton.setChecked(true);
				this.pressedButton = 1;
			}
			else
			{
				this.saveButton.setChecked(true);
			}

			if (touchX >= this.cancelButton.getLeft() && touchY >= this.cancelButton.getTop() && touchX <= this.cancelButton.getLeft() + this.cancelButton.getDefaultWidth() && touchY <= this.cancelButton.getTop() + this.cancelButton.getDefaultHeight())
			{
				if (aTouch.isActionDown())
				{
					this.activity.getVibratorHelper().vibrate(50);
				}
				this.cancelButton.setChecked(false);
				this.saveButton.setChecked(true);
				this.pressedButton = 2;
			}
			else
			{
				this.cancelButton.setChecked(true);
			}
		}
		if (aTouch.isActionUp())
		{
			// Both buttons return to rest before deciding what the release does.
			this.saveButton.setChecked(true);
			this.cancelButton.setChecked(true);

			if (this.pressedButton != null)
			{
				// Save counts only if it was held during the gesture and the finger is still over
				// it; sliding off abandons the press.
				if (this.pressedButton == 1 && touchX >= this.saveButton.getLeft() && touchY >= this.saveButton.getTop() && touchX <= this.saveButton.getLeft() + this.saveButton.getDefaultWidth() && touchY <= this.saveButton.getTop() + this.saveButton.getDefaultHeight())
				{
					// Choosing the value show() loaded skips the write and callback, e.g. opening
					// at 1 and saving 1 only hides.
					if (this.selectedIndex != this.savedIndex)
					{
						this.activity.getGameVars().setIntPref("difficulty", this.selectedIndex);
						this.callback.setSelectedIndex(this.selectedIndex);
					}
					this.activity.getScenes().getMainMenu().getDialogs().dispatch(this.mEventPrefix + "_hide");
					return true;
				}

				if (this.pressedButton == 2 && touchX >= this.cancelButton.getLeft() && touchY >= this.cancelButton.getTop() && touchX <= this.cancelButton.getLeft() + this.cancelButton.getDefaultWidth() && touchY <= this.cancelButton.getTop() + this.cancelButton.getDefaultHeight())
				{
					this.activity.getScenes().getMainMenu().getDialogs().dispatch(this.mEventPrefix + "_hide");
					return true;
				}
			}

			// A release away from the buttons re-runs the tile test with the exact 150-pixel
			// bounds.
			for (int i = 0; i < 2; i++)
			{
				this.optionRects[i].setAlpha(0);

				if (touchX >= this.optionRects[i].getX() && touchY >= this.optionRects[i].getY() && touchX <= this.optionRects[i].getX() + this.optionRects[i].getWidth() && touchY <= this.optionRects[i].getY() + this.optionRects[i].getHeight())
				{
					this.selectedIndex = i;
				}
			}
			this.optionRects[this.selectedIndex].setAlpha(1.0f);
		}
		// Events that neither saved nor cancelled are reported as not consumed.
		return false;
	}
}
