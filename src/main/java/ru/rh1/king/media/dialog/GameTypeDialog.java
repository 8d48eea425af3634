/*
 * Presents three game-type tiles with captions on the settings scene and stores the chosen index
 * under the "game_type" preference. show() loads the stored value into selectedIndex and
 * savedIndex, lights that tile and routes settings touches to onSceneTouchEvent. close() restores
 * the preferences menu as the listener. While the finger moves, the code tracks the lit tile and
 * whether Save or Cancel is held. Release over the held button either saves and notifies the
 * callback or just cancels, and both paths leave by dispatching "<prefix>_hide".
 */
package ru.rh1.king.media.dialog;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;
import ru.rh1.king.media.GraphicsMap;
import ru.rh1.king.media.hud.GameTypeOption;
import ru.rh1.king.media.hud.ToggleButton;

public class GameTypeDialog extends BaseDialog implements IOnSceneTouchListener
{
	private final MainActivity activity;
	/**
	 * Tile index equals the stored game type; alpha 1 marks the lit tile.
	 */
	private final Rectangle optionRects[] = new Rectangle[3];
	private String mEventPrefix;
	private int selectedIndex = 0;
	/**
	 * Value loaded by show(); Save writes only when selectedIndex differs from it.
	 */
	private int savedIndex = 0;
	private final ToggleButton cancelButton;
	private final ToggleButton saveButton;
	/**
	 * 1 while Save is held, 2 while Cancel is held, null otherwise.
	 */
	private Integer pressedButton = null;
	private GameTypeOption callback;

	public GameTypeDialog(final MainActivity aActivity)
	{
		super(800, 470, aActivity.getString(R.string.game_type), false, true, true, aActivity);
		this.activity = aActivity;

		// Tiles start at centre-310, centre-60 and centre+190; on an 800 panel they span 90–240,
		// 340–490 and 590–740, so even with 30-pixel padding the hit areas stay 40 apart.
		this.optionRects[0] = new Rectangle(this.getPanelWidth() / 2 - 310, 60, 150, 150, this.activity.getVertexBufferObjectManager());
		this.optionRects[0].setColor(0.078431375f, 0.078431375f, 0.078431375f, 0);
		this.optionRects[0].attachChild(this.activity.getScenes().createTileSprite(10, 10, GraphicsMap.GAME_TYPE_1_ID));
		this.getPanel().attachChild(this.optionRects[0]);

		this.optionRects[1] = new Rectangle(this.getPanelWidth() / 2 - 60, 60, 150, 150, this.activity.getVertexBufferObjectManager());
		this.optionRects[1].setColor(0.078431375f, 0.078431375f, 0.078431375f, 0);
		this.optionRects[1].attachChild(this.activity.getScenes().createTileSprite(10, 10, GraphicsMap.GAME_TYPE_2_ID));
		this.getPanel().attachChild(this.optionRects[1]);

		this.optionRects[2] = new Rectangle(this.getPanelWidth() / 2 + 190, 60, 150, 150, this.activity.getVertexBufferObjectManager());
		this.optionRects[2].setColor(0.078431375f, 0.078431375f, 0.078431375f, 0);
		this.optionRects[2].attachChild(this.activity.getScenes().createTileSprite(10, 10, GraphicsMap.GAME_TYPE_3_ID));
		this.getPanel().attachChild(this.optionRects[2]);

		Text textObj;
		for (int i = 0; i < 3; i++)
		{
			// Captions sit 20 below each square tile (60+150+20 = 230), reading strings
			// game_short_type_1 to game_short_type_3 by name.
			textObj = new Text(0, this.optionRects[i].getY() + this.optionRects[i].getWidth() + 20, this.activity.getScenes().getFont(1), this.getStringByName("game_short_type_" + String.valueOf(i + 1)), this.activity.getVertexBufferObjectManager());
			textObj.setScale(0.7f);
			textObj.setX(this.optionRects[i].getX() + this.optionRects[i].getWidth() / 2 - textObj.getWidth() / 2);
			this.getPanel().attachChild(textObj);
		}
		
		this.cancelButton = new ToggleButton(0, 0, this.activity.getString(R.string.cancel), this.activity);
		// Cancel ends 20 left of centre and 30 above the bottom; Save starts 20 right of centre at
		// the same height.
		this.cancelButton.setLeft(this.getPanelWidth() / 2 - this.cancelButton.getWidth() - 20);
		this.cancelButton.setTop(this.getPanelHeight() - this.cancelButton.getHeight() - 30);
		this.getPanel().attachChild(this.cancelButton);

		this.saveButton = new ToggleButton(this.getPanelWidth() / 2 + 20, this.cancelButton.getY(), this.activity.getString(R.string.save), this.activity);
		this.getPanel().attachChild(this.saveButton);

		this.setVisible(false);
	}

	/**
	 * Resolves a string resource by name at run time; an unknown name yields id 0, which getString
	 * rejects with an exception.
	 */
	private String getStringByName(final String name)
	{
		int resId;
		resId = this.activity.getResources().getIdentifier(name, "string", this.activity.getPackageName());
		return this.activity.getString(resId);
	}

	public void close()
	{
		// Reverses show(): input state returns to 4 and the preferences menu takes settings
		// touches again.
		this.activity.getInput().setState(4);
		this.activity.getScenes().getSettingsScene().setOnSceneTouchListener(this.activity.getScenes().getPreferencesMenu());
		this.setVisible(false);
	}

	public void show(final String eventPrefix, final GameTypeOption aCallback)
	{
		this.optionRects[0].setAlpha(0);
		this.optionRects[1].setAlpha(0);
		this.optionRects[2].setAlpha(0);
		// The stored value indexes optionRects, so it has to lie in 0 to 2; 0 is passed as the
		// default.
		this.selectedIndex = this.savedIndex = this.activity.getGameVars().getIntPref("game_type", Integer.valueOf(0));
		this.optionRects[this.selectedIndex].setAlpha(1f);
		this.setVisible(true);
		this.activity.getScenes().getSettingsScene().setOnSceneTouchListener(this);
		
		this.mEventPrefix = eventPrefix;
		this.callback = aCallback;
	}

	@Override
	public boolean onSceneTouchEvent(final Scene aScene, final TouchEvent aTouch)
	{
		// Positions of tiles and buttons are panel-relative, so the touch is converted first.
		final float touchX = aTouch.getX() - this.getPanel().getX();
		final float touchY = aTouch.getY() - this.getPanel().getY();

		if (aTouch.isActionDown() || aTouch.isActionMove())
		{
			for (int i = 0; i < 3; i++)
			{
				this.optionRects[i].setAlpha(0);
				// Cleared on every pass; only a button hit below keeps a press alive for this
				// event.
				this.pressedButton = null;

				// The padded test reacts 30 pixels beyond each tile edge; release uses exact
				// bounds.
				if (touchX >= this.optionRects[i].getX() - 30 && touchY >= this.optionRects[i].getY() - 30 && touchX <= this.optionRects[i].getX() + this.optionRects[i].getWidth() + 30 && touchY <= this.optionRects[i].getY() + this.optionRects[i].getHeight() + 30)
				{
					if (aTouch.isActionDown())
					{
						this.activity.getVibratorHelper().vibrate(50);
					}
					this.selectedIndex = i;
				}
			}
			// If no tile was hit, the previous choice is lit again rather than cleared.
			this.optionRects[this.selectedIndex].setAlpha(1f);

			if (touchX >= this.saveButton.getLeft() && touchY >= this.saveButton.getTop() && touchX < this.saveButton.getLeft() + this.saveButton.getDefaultWidth() && touchY <= this.saveButton.getTop() + this.saveButton.getDefaultHeight())
			{
				if (aTouch.isActionDown())
				{
					this.activity.getVibratorHelper().vibrate(50);
				}
				// false gives the pressed look and true the resting one; only one button looks
				// pressed at a time.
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
			// Both buttons go back to rest whatever the release does.
			this.saveButton.setChecked(true);
			this.cancelButton.setChecked(true);

			if (this.pressedButton != null)
			{
				// Save acts only if it was held and the finger lifts over it; sliding off drops
				// the press.
				if (this.pressedButton == 1 && touchX >= this.saveButton.getLeft() && touchY >= this.saveButton.getTop() && touchX <= this.saveButton.getLeft() + this.saveButton.getDefaultWidth() && touchY <= this.saveButton.getTop() + this.saveButton.getDefaultHeight())
				{
					// An unchanged choice skips the preference write and callback, e.g. opening at
					// 2 and saving 2 just hides.
					if (this.selectedIndex != this.savedIndex)
					{
						this.activity.getGameVars().setIntPref("game_type", this.selectedIndex);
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

			// Release outside the buttons re-tests tiles with their exact 150-pixel bounds.
			for (int i = 0; i < 3; i++)
			{
				this.optionRects[i].setAlpha(0);

				if (touchX >= this.optionRects[i].getX() && touchY >= this.optionRects[i].getY() && touchX <= this.optionRects[i].getX() + this.optionRects[i].getWidth() && touchY <= this.optionRects[i].getY() + this.optionRects[i].getHeight())
				{
					this.selectedIndex = i;
				}
			}
			this.optionRects[this.selectedIndex].setAlpha(1.0f);
		}
		// Unhandled events are reported as not consumed.
		return false;
	}
}
