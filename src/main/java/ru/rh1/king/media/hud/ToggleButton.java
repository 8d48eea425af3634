/*
 * A 275 by 95 button with two stacked sprites, a normal and a pressed one, and a half-transparent
 * shadow label behind the main label. setChecked shows one sprite and hides the other, and lowers
 * both labels by 5 when unchecked. setHighlighted fades the normal sprite and greys the label. The
 * left and top getters report 30 less than the stored position.
 */
package ru.rh1.king.media.hud;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;

import ru.rh1.king.MainActivity;
import ru.rh1.king.media.GraphicsMap;

public class ToggleButton extends Rectangle {

	private final Sprite onIcon;
	private final Sprite offIcon;
	private boolean highlighted = false;
	private final Text labelText;
	private final Text shadowText;
	private final float labelBaseY;

	public ToggleButton(float x, float y, String name, MainActivity activity) {
		super(x, y, 275, 95, activity.getVertexBufferObjectManager());
		// Hides the rectangle's own fill so only the sprites and labels show.
		super.setAlpha(0);
		onIcon = activity.getScenes().createTileSprite(0, 0, GraphicsMap.BUTTON_ID);
		attachChild(onIcon);
		offIcon = activity.getScenes().createTileSprite(0, 0, GraphicsMap.BUTTON_PRESSED_ID);
		attachChild(offIcon);
		// Starts unchecked-looking sprites-wise yet with the label at its base height, since
		// setChecked has not run.
		offIcon.setVisible(false);

		shadowText = new Text(0, 0, activity.getScenes().getFont(2), name, activity.getVertexBufferObjectManager());
		shadowText.setScale(0.45f);
		// Centred like the label but shifted by 2 on each axis to form the shadow.
		shadowText.setPosition(275 / 2f - shadowText.getWidth() / 2 + 2, 95 / 2f - shadowText.getHeight() / 2 - 3 + 2);
		shadowText.setColor(0,0,0,0.5f);
		attachChild(shadowText);
		
		labelText = new Text(0, 0, activity.getScenes().getFont(2), name, activity.getVertexBufferObjectManager());
		labelText.setScale(0.45f);
		labelText.setPosition(275 / 2f - labelText.getWidth() / 2, 95 / 2f - labelText.getHeight() / 2 - 3);
		// Kept so setChecked can move the label back after lowering it.
		labelBaseY = 95 / 2f - labelText.getHeight() / 2 - 3;
		attachChild(labelText);
	}

	public float getLeft() {
		// setLeft stores its argument directly, so setLeft(getLeft()) moves the button by 30.
		return super.getX() - 30;
	}

	public void setLeft(float left) {
		setX(left);
	}
	
	public void setChecked(boolean checked) {
		onIcon.setVisible(checked);
		offIcon.setVisible(!checked);
		// With a base of 20, checked gives 20 and unchecked gives 25.
		float labelY = checked ? labelBaseY : labelBaseY + 5;
		labelText.setY(labelY);
		shadowText.setY(labelY);
	}
	
	public float getTop() {
		return super.getY() - 30;
	}
	
	public void setTop(float top) {
		setY(top);
	}
	
	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
		if(highlighted) {
			onIcon.setAlpha(0.5f);
			// Only the main label is greyed; the shadow text is left unchanged.
			labelText.setColor(100.0f / 255, 100.0f / 255, 100.0f / 255, 0.5f);
		} else {
			onIcon.setAlpha(1);
			labelText.setColor(1, 1, 1, 1);
		}
	}
	
	public float getDefaultWidth() {
		// The 275 body width plus 30; the height below is 95 plus 30 likewise.
		return 305;
	}
	
	public float getDefaultHeight() {
		return 125;
	}
	
	public boolean isHighlighted() {
		return highlighted;
	}

}
