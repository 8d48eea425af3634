/*
 * Builds a 732-by-163 menu button starting at x 0, with an up face and a down face made of
 * menu-button sprites and a title drawn four times for a layered effect. press swaps to the down
 * face and drops the whole button, text included, 15 pixels; release restores it. The position
 * overrides keep baseX and baseY as the resting position.
 */
package ru.rh1.king.media.hud;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;

import ru.rh1.king.MainActivity;

public class TitleButton extends Rectangle {

	private float baseX;
	private float baseY;

	private final Rectangle upFace;
	private final Rectangle downFace;

	public TitleButton(float pY, String pText, MainActivity activity) {
		super(0f, pY, 732f, 163f, activity.getVertexBufferObjectManager());

		baseX = 0f;
		baseY = pY;

		setColor(0.9529412f, 0.69411767f, 0.0f, 0);

		upFace = new Rectangle(0, 0, getWidth(), getHeight(), activity.getVertexBufferObjectManager());
		upFace.setColor(0.9529412f, 0.69411767f, 0.0f, 0);

		// Face layout: sprite 0 at x 0, then seven tiles at x 47 + 106 times i, so tile 6 lands at
		// 683; that last tile uses sprite 2 instead of 1.
		upFace.attachChild(activity.getScenes().createMenuButtonSprite(0));
		for (int i = 0; i < 7; i++) {
			int reg = 1;
			if (i == 6)
				reg = 2;

			Sprite tile = activity.getScenes().createMenuButtonSprite(reg);
			tile.setX(i * 106 + 47);
			upFace.attachChild(tile);
		}

		attachChild(upFace);

		downFace = new Rectangle(0, 0, getWidth(), getHeight(), activity.getVertexBufferObjectManager());
		downFace.setColor(0.9529412f, 0.69411767f, 0.0f, 0);

		// The down face repeats the same layout with sprites 3, 4 and 5.
		downFace.attachChild(activity.getScenes().createMenuButtonSprite(3));
		for (int i = 0; i < 7; i++) {
			int reg = 4;
			if (i == 6)
				reg = 5;

			Sprite tile = activity.getScenes().createMenuButtonSprite(reg);
			tile.setX(i * 106 + 47);
			downFace.attachChild(tile);
		}

		downFace.setVisible(false);

		attachChild(downFace);

		// The four title copies are attached after both faces, so they draw on top in order, with
		// text3 above the rest. Each is centred and then raised 13: text0 moves 2 right and down
		// in a dark colour, text1 and text2 move 4 and 2 left and up, and text3 is not shifted.
		Text text0 = new Text(0f, 0f, activity.getScenes().getFont(2), pText, activity.getVertexBufferObjectManager());

		text0.setPosition(getWidth() / 2f - text0.getWidth() / 2f + 2f, getHeight() / 2f - text0.getHeight() / 2f - 13f + 2f);
		text0.setColor(0.49019608f, 0.2627451f, 0.16470589f);
		// Scaling happens about the centre, so applying it after positioning keeps the text
		// centred.
		text0.setScale(0.9f);

		attachChild(text0);

		Text text1 = new Text(0f, 0f, activity.getScenes().getFont(2), pText, activity.getVertexBufferObjectManager());

		text1.setPosition(getWidth() / 2f - text1.getWidth() / 2f - 4f, getHeight() / 2f - text1.getHeight() / 2f - 13f - 4f);
		text1.setColor(1.0f, 0.80784315f, 0.39607844f);
		text1.setScale(0.9f);

		attachChild(text1);

		Text text2 = new Text(0f, 0f, activity.getScenes().getFont(2), pText, activity.getVertexBufferObjectManager());

		text2.setPosition(getWidth() / 2f - text2.getWidth() / 2f - 2f, getHeight() / 2f - text2.getHeight() / 2f - 13f - 2f);
		text2.setColor(1.0f, 0.80784315f, 0.39607844f);
		text2.setScale(0.9f);

		attachChild(text2);

		Text text3 = new Text(0f, 0f, activity.getScenes().getFont(2), pText, activity.getVertexBufferObjectManager());

		text3.setPosition(getWidth() / 2f - text3.getWidth() / 2f, getHeight() / 2f - text3.getHeight() / 2f - 13f);
		text3.setColor(1.0f, 0.9607843f, 0.87058824f);
		text3.setScale(0.9f);

		attachChild(text3);
	}

	/**
	 * The text belongs to the button, not to a face, so it moves with the button but looks the
	 * same in both states.
	 */
	public void press() {
		upFace.setVisible(false);
		downFace.setVisible(true);
		super.setPosition(baseX, baseY + 15f);
	}

	public void release() {
		upFace.setVisible(true);
		downFace.setVisible(false);
		super.setPosition(baseX, baseY);
	}

	@Override
	public void setPosition(float pX, float pY) {
		super.setPosition(pX, pY);
		baseX = pX;
		baseY = pY;
	}

	@Override
	public void setX(float pX) {
		super.setX(pX);
		baseX = pX;
	}

	@Override
	public void setY(float pY) {
		super.setY(pY);
		baseY = pY;
	}

}
