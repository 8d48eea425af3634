/*
 * Builds a 120-by-163 round push button from two stacked faces, one per sprite state, on a
 * transparent rectangle. press shows the down face and drops the button 15 pixels below its
 * resting position, and release restores both. The position overrides keep that resting position
 * current.
 */
package ru.rh1.king.media.hud;

import org.andengine.entity.primitive.Rectangle;

import ru.rh1.king.MainActivity;
import ru.rh1.king.media.GraphicsMap;

public class PressButton extends Rectangle {

	private float baseX;
	private float baseY;

	private final Rectangle upFace;
	private final Rectangle downFace;
	
	public PressButton(float pX, float pY, MainActivity activity) {
		super(pX, pY, 120f, 163f, activity.getVertexBufferObjectManager());

		baseX = pX;
		baseY = pY;

		setColor(0.9529412f, 0.69411767f, 0.0f, 0);

		upFace = new Rectangle(0, 0, getWidth(), getHeight(), activity.getVertexBufferObjectManager());
		upFace.setColor(0.9529412f, 0.69411767f, 0.0f, 0);

		upFace.attachChild(activity.getScenes().createTileSprite(0f, 0f, GraphicsMap.BTN_ROUND_STATE1_ID));

		attachChild(upFace);

		downFace = new Rectangle(0, 0, getWidth(), getHeight(), activity.getVertexBufferObjectManager());
		downFace.setColor(0.9529412f, 0.69411767f, 0.0f, 0);

		downFace.attachChild(activity.getScenes().createTileSprite(0f, 0f, GraphicsMap.BTN_ROUND_STATE2_ID));
		
		downFace.setVisible(false);

		attachChild(downFace);
	}

	/**
	 * Uses super.setPosition so baseY keeps its resting value; pressing twice still lands 15
	 * pixels below rest, not 30.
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

	/**
	 * Updating the base here means a move made while pressed becomes the new resting place.
	 */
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
