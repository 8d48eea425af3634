/*
 * Shows the four player names, an edit button beside each and an OK button on the settings scene.
 * open() sets input state 13 and routes settings touches here; close() restores state 4 and the
 * preferences menu as listener. During down and move, only the button under the finger is lit. A
 * release over an edit button opens the preferences menu's keyboard dialog with that player's
 * current text, and a release over OK closes.
 */
package ru.rh1.king.media.dialog;

import java.util.ArrayList;

import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;
import ru.rh1.king.media.GraphicsMap;
import ru.rh1.king.media.hud.ToggleButton;

public class NameEntryDialog extends BaseDialog implements IOnSceneTouchListener
{
	private final MainActivity activity;
	/**
	 * One Text per player in order; index i belongs to player i+1 and is exposed through
	 * getNameTexts.
	 */
	private final ArrayList<Text> nameTexts = new ArrayList<Text>();
	private final ArrayList<Sprite> nameSprites = new ArrayList<Sprite>();
	private final ToggleButton okButton;
	
	public NameEntryDialog(final MainActivity aActivity)
	{
		super(1000, 650, aActivity.getString(R.string.set_names), false, true, true, aActivity);
		this.setVisible(false);
		this.activity = aActivity;

		Text textObj;

		for (int i = 0; i < 4; i++)
		{
			// AndEngine fixes a Text's capacity from its initial string, so the long blank
			// placeholder leaves room for longer names set later.
			textObj = new Text(30, i * 100 + 50, this.activity.getScenes().getFont(1), "                                               ", this.activity.getVertexBufferObjectManager());
			textObj.setText(this.activity.getGameVars().getPlayerName(i + 1, this.activity));
			this.getPanel().attachChild(textObj);
			this.nameTexts.add(textObj);
		}

		// name entry buttons
		Sprite spriteObj;
		for (int i = 0; i < 4; i++)
		{
			spriteObj = this.activity.getScenes().createTileSprite(0, 0, GraphicsMap.BTN_MORE_ID);
			// Rows are 100 pixels apart starting at y 50; each edit button sits 10 lower, 200
			// pixels in from the panel's right edge.
			spriteObj.setPosition(this.getPanelWidth() - 200, i * 100 + 60);
			this.getPanel().attachChild(spriteObj);
			spriteObj.setColor(1, 0.827451f, 0.30588236f);
			this.nameSprites.add(spriteObj);
		}
		
		// ok button
		this.okButton = new ToggleButton(this.getPanelWidth() / 2 - 137, this.getPanelHeight() - 95 - 30, this.activity.getString(R.string.btn_ok), aActivity);
		this.getPanel().attachChild(this.okButton);
	}
	
	public void close()
	{
		this.activity.getInput().setState(4);
		this.activity.getScenes().getSettingsScene().setOnSceneTouchListener(this.activity.getScenes().getPreferencesMenu());
		this.setVisible(false);
	}
	
	public void open()
	{
		this.activity.getInput().setState(13);
		this.activity.getScenes().getSettingsScene().setOnSceneTouchListener(this);
		this.setVisible(true);
	}
	
	public ArrayList<Text> getNameTexts()
	{
		return this.nameTexts;
	}
	
	@Override
	public boolean onSceneTouchEvent(final Scene aScene, final TouchEvent aTouch)
	{
		// Unlike a plain panel offset, the resolution policy's offsets are also removed before
		// hit-testing.
		final float touchX = aTouch.getX() - this.getPanel().getX() - this.activity.getResolutionPolicy().getOffsetX();
		final float touchY = aTouch.getY() - this.getPanel().getY() - this.activity.getResolutionPolicy().getOffsetY();
		
		if (aTouch.isActionDown() || aTouch.isActionMove())
		{
			// What an earlier touch lit is cleared first, so only the button under the finger
			// stays lit.
			this.okButton.setChecked(true);
			for (int i = 0; i < 4; ++i)
			{
				this.nameSprites.get(i).setColor(1, 0.827451f, 0.30588236f);
			}
			for (int i = 0; i < 4; ++i)
			{
				// Strict bounds; the first hit returns at once, so OK is never tested while over
				// an edit button.
				if (touchX > this.nameSprites.get(i).getX() && touchY > this.nameSprites.get(i).getY() && touchX < this.nameSprites.get(i).getX() + this.nameSprites.get(i).getWidth() && touchY < this.nameSprites.get(i).getY() + this.nameSprites.get(i).getHeight())
				{
					this.nameSprites.get(i).setColor(0.9411765f, 0.9411765f, 0.9411765f);
					if (aTouch.isActionDown()) this.activity.getVibratorHelper().vibrate(50);
					return true;
				}
				else
				{
					this.nameSprites.get(i).setColor(1, 0.827451f, 0.30588236f);
				}
			}

			// Pressing OK shows its false, pressed look until release or the finger leaves.
			if (touchX >= this.okButton.getX() && touchY >= this.okButton.getY() && touchX <= this.okButton.getX() + this.okButton.getWidth() && touchY <= this.okButton.getY() + this.okButton.getHeight())
			{
				this.okButton.setChecked(false);
				if (aTouch.isActionDown()) this.activity.getVibratorHelper().vibrate(50);
				return true;
			}
			else
			{
				this.okButton.setChecked(true);
			}
		}
		
		// Release restores every resting look before acting, whatever is hit.
		if (aTouch.isActionUp())
		{
			for (int i = 0; i < 4; ++i)
			{
				this.nameSprites.get(i).setColor(1, 0.827451f, 0.30588236f);
			}
			this.okButton.setChecked(true);
			
			// OK is tested before the edit buttons and closes the dialog.
			if (touchX >= this.okButton.getX() && touchY >= this.okButton.getY() && touchX <= this.okButton.getX() + this.okButton.getWidth() && touchY <= this.okButton.getY() + this.okButton.getHeight())
			{
				this.close();
				return true;
			}
			else
			{
				for (int i = 0; i < 4; ++i)
				{
					if (touchX > this.nameSprites.get(i).getX() && touchY > this.nameSprites.get(i).getY() && touchX < this.nameSprites.get(i).getX() + this.nameSprites.get(i).getWidth() && touchY < this.nameSprites.get(i).getY() + this.nameSprites.get(i).getHeight())
					{
						KeyboardDialog keyboard = this.activity.getScenes().getPreferencesMenu().getKeyboardDialog();
						// Passes the current name, the value 20, the event name "set_player_name"
						// and the 1-based player number to the keyboard.
						keyboard.show((String) this.nameTexts.get(i).getText(), 20, "set_player_name", i + 1);
						return true;
					}
				}
			}
		}
		// Touches that hit nothing are left unconsumed.
		return false;
	}
}
