package ru.rh1.king.media.hud;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.text.Text;

import ru.rh1.king.MainActivity;

public class MessageBanner extends Rectangle {

	private final Text messageText;
	private final Text titleText;
	private final Rectangle titleBackground;
	private final Text valueText;
	private final Rectangle valueBackground;
	private final MainActivity activity;
	private final int slot;

	public MessageBanner(MainActivity activity, int slot, String message, String title, String value) {
		super(0, 0, 0, 0, activity.getVertexBufferObjectManager());
		this.slot = slot;
		setColor(0, 0, 0);
		setAlpha(0);
		this.activity = activity;
		// The long run of spaces gives the text enough capacity for later messages, since a Text
		// cannot grow past the length it was created with.
		messageText = new Text(0, 0, activity.getScenes().getFont(1), "                                                      ", activity.getVertexBufferObjectManager());
		messageText.setScale(0.8f);
		attachChild(messageText);
		
		// Seven spaces cap the title at seven characters; value below has the same limit.
		titleText = new Text(0, 0, activity.getScenes().getFont(1), "       ", activity.getVertexBufferObjectManager());
		titleText.setScale(0.8f);
		titleText.setZIndex(100);
		titleText.setColor(1, 1, 1);
		attachChild(titleText);
		// Height comes from the text just built, so the box matches one line of this font before
		// any layout.
		titleBackground = new Rectangle(0, 0, 0, this.titleText.getHeight(), activity.getVertexBufferObjectManager());
		titleBackground.setZIndex(90);
		titleBackground.setColor(0, 0, 0);
		attachChild(titleBackground);
		
		valueText = new Text(0, 0, activity.getScenes().getFont(1), "       ", activity.getVertexBufferObjectManager());
		valueText.setScale(0.8f);
		valueText.setZIndex(100);
		valueText.setColor(0.23529411764705882f, 0.23529411764705882f, 0.23529411764705882f);
		attachChild(valueText);
		valueBackground = new Rectangle(0, 0, 0, this.valueText.getHeight(), activity.getVertexBufferObjectManager());
		valueBackground.setZIndex(90);
		valueBackground.setColor(0.7843137254901961f,  0.7843137254901961f,  0.7843137254901961f);
		attachChild(valueBackground);
		
		this.setTexts(message, title, value);
		// Z-indexes only take effect after sorting, putting the texts at 100 above their
		// backgrounds at 90.
		sortChildren();
	}
	
	// Slots 1 and 2 sit at the left edge, 3 is centered, 4 sits at the right edge
	private float computeX(int position) {
		float x = 0f;
		switch (position) {
		case 1:
		case 2: {
			x = activity.getResolutionPolicy().getOffsetX() + 30;
			break;
		}
		case 3: {
			// Uses the current width, so layout must set width before computing x.
			x = 960 - this.getWidth() / 2f;
			break;
		}
		case 4: {
			x = 1920 - activity.getResolutionPolicy().getOffsetX() - 30 - this.getWidth();
			break;
		}
		}
		return x;
	}

	/**
	 * Slot 4 puts title and value first and the message after them; other slots put the message
	 * first, then title and value.
	 */
	private void layout() {
		if (slot == 4) {
			titleText.setX(0);
			titleBackground.setX(titleText.getX() - 10);
			titleBackground.setWidth(titleText.getWidth() + 24);
			valueText.setX(titleText.getX() + titleText.getWidth() + 24);
			valueBackground.setX(valueText.getX() - 10);
			valueBackground.setWidth(valueText.getWidth() + 20);
			// Scaling is about the centre, so half the unscaled-minus-scaled width is subtracted
			// to find the visible left edge; with width 500 at 0.8 that is 50.
			float x = valueBackground.getX() + valueBackground.getWidth() - (this.messageText.getWidth() - this.messageText.getWidthScaled()) / 2 + 15;
			messageText.setX(x);
			setWidth(messageText.getX() + messageText.getWidth() - (this.messageText.getWidth() - this.messageText.getWidthScaled()) / 2 + 20);
		}
		else {
			float x = -(messageText.getWidth() - messageText.getWidthScaled()) / 2 + 15;
			messageText.setX(x);
			titleText.setX(messageText.getWidth() - (messageText.getWidth() - messageText.getWidthScaled()) + 40);
			titleBackground.setX(titleText.getX() - 10);
			titleBackground.setWidth(titleText.getWidth() + 24);
			valueText.setX(titleText.getX() + titleText.getWidth() + 24);
			valueBackground.setX(valueText.getX() - 10);
			valueBackground.setWidth(valueText.getWidth() + 20);
			setWidth(valueText.getX() + valueText.getWidth() + 10);
		}

		setHeight(messageText.getHeight());

		// Slot 1 sits 110 above the bottom edge, every other slot 135 below the top edge.
		setPosition(computeX(slot), slot == 1 ? activity.getScenes().getTableTop() - 110 : activity.getScenes().getOpponentRowY() + 75 + 60);
	}

	public void setText(String message) {
		messageText.setText(message);
		layout();
	}
	
	public void setTexts(String message, String title, String value) {
		messageText.setText(message);
		titleText.setText(title);
		valueText.setText(value);
		layout();
	}
 
	/**
	 * The banner itself is a black box that is fully transparent unless dimmed.
	 */
	public void setDimmed(boolean dimmed) {
		setAlpha(dimmed ? 0.3f : 0);
	}

}
