/*
 * Draws the shared frame for dialogs laid out on a 1920x1080 canvas. The frame has an optional
 * half-transparent full-screen backdrop, a shadow sprite, a 70-unit title bar with centered title
 * text, and a content panel below it. Positions derive from the canvas center (960, 540), the
 * panel size and an optional horizontal inset. resize recomputes them with the same formulas.
 * Subclasses attach their content to getPanel, so it moves with the panel.
 */
package ru.rh1.king.media.dialog;

import org.andengine.entity.Entity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;

import ru.rh1.king.MainActivity;
import ru.rh1.king.media.GraphicsMap;

class BaseDialog extends Entity {
	private final Rectangle panel;

	private final Rectangle titleBar;
	private final Text titleText;

	private final Sprite frameSprite;

	private float panelWidth;
	private float panelHeight;
	/**
	 * Horizontal resolution offset subtracted from every x when withHorizontalInset is set,
	 * otherwise 0.
	 */
	private final float inset;

	private final MainActivity activity;

	BaseDialog(float width, float height, String title, boolean alignTop, boolean halfTransparentBackground, boolean withHorizontalInset, MainActivity activity) {
		this.activity = activity;

		panelWidth = width;
		panelHeight = height;

		Rectangle background = new Rectangle(0, 0, 1920, 1080, this.activity.getVertexBufferObjectManager());
		background.setColor(0, 0, 0, 0.5f);
		if (halfTransparentBackground) {
			attachChild(background);
		}

		inset = withHorizontalInset ? this.activity.getResolutionPolicy().getOffsetX() : 0;

		// Near the top of the screen when alignTop is set, otherwise vertically centered
		float y = alignTop ? activity.getResolutionPolicy().getOffsetY() + 50 : 540 - panelHeight / 2 - 35;
		// Example with panel height 610 and no top alignment: y = 540 - 305 - 35 = 200, so the
		// frame starts at 175, the title bar at 200 and the panel at 270. The frame is 50 wider
		// and 120 taller than the panel, so it overhangs by 25 on each edge.
		frameSprite = new Sprite(960 - panelWidth / 2 - 25 - inset, y - 25, this.activity.getScenes().getTileRegion(GraphicsMap.DIALOG_SHADOW_ID), this.activity.getVertexBufferObjectManager());
		frameSprite.setWidth(panelWidth + 50);
		frameSprite.setHeight(panelHeight + 70 + 50);
		attachChild(frameSprite);

		panel = new Rectangle(960 - panelWidth / 2 - inset, 70 + y, panelWidth, panelHeight, this.activity.getVertexBufferObjectManager());
		panel.setColor(0.235294117647f, 0.235294117647f, 0.235294117647f, 1);
		attachChild(panel);

		titleBar = new Rectangle(960 - panelWidth / 2 - inset, y, panelWidth, 70, this.activity.getVertexBufferObjectManager());
		titleBar.setColor(0.705882352941f, 0.705882352941f, 0.705882352941f, 1);
		attachChild(titleBar);

		// The long blank string sizes the Text's character buffer, since an AndEngine Text cannot
		// later hold more characters than it was created with; the real title is set right after.
		titleText = new Text(0, 0, this.activity.getScenes().getFont(2), "                                                                                                         ", this.activity.getVertexBufferObjectManager());
		titleText.setText(title);
		titleText.setScale(0.4f);
		// The +1 nudges the title one unit below exact vertical centering in the bar.
		titleText.setPosition(titleBar.getWidth() / 2 - titleText.getWidth() / 2, titleBar.getHeight() / 2 - titleText.getHeight() / 2 + 1);
		titleText.setColor(0.235294117647f, 0.235294117647f, 0.235294117647f);
		titleBar.attachChild(titleText);
	}

	/**
	 * Moves only the panel, title bar and frame, re-centering the title horizontally only. Panel
	 * children keep their panel-relative coordinates. The vertical position comes from the
	 * alignTop passed here, not from the constructor's value.
	 */
	void resize(float width, float height, boolean alignTop) {
		panelWidth = width;
		panelHeight = height;

		titleBar.setWidth(width);
		titleText.setX(titleBar.getWidth() / 2 - titleText.getWidth() / 2);

		panel.setWidth(width);
		panel.setHeight(height);

		frameSprite.setWidth(width + 50);
		frameSprite.setHeight(height + 70 + 50);

		float y = alignTop ? activity.getResolutionPolicy().getOffsetY() + 50 : 540 - panelHeight / 2 - 35;
		panel.setPosition(960 - panelWidth / 2 - inset, 70 + y);
		titleBar.setPosition(960 - panelWidth / 2 - inset, y);
		frameSprite.setPosition(960 - panelWidth / 2 - 25 - inset, y - 25);
	}

	float getPanelWidth() {
		return panelWidth;
	}

	float getPanelHeight() {
		return panelHeight;
	}

	Rectangle getTitleBar() {
		return titleBar;
	}

	Text getTitleText() {
		return titleText;
	}

	Rectangle getPanel() {
		return panel;
	}
}
