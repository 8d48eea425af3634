/*
 * Builds one key of an on-screen keyboard as a transparent 110-pixel square that carries a key
 * sprite and a centred caption. The special labels "]", "<", " ", "ok", "ru" and "en" each get
 * their own sprite, and some get a wider body or an empty caption, while getLabel still returns
 * the original string. baseX and baseY record the resting position: setSelected nudges the key 3
 * pixels right and down from it, and the position overrides keep it current.
 */
package ru.rh1.king.media.hud;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;

import ru.rh1.king.MainActivity;
import ru.rh1.king.media.GraphicsMap;

public class LetterKey extends Rectangle {

	private boolean selected;
	private String label;
	private final Text labelText;
	/**
	 * Resting position, updated by every public position setter so the selection offset is always
	 * measured from where the key was placed.
	 */
	private float baseX;
	private float baseY;

	public LetterKey(float pX, float pY, String label, MainActivity activity) {
		super(pX, pY, 110f, 110f, activity.getVertexBufferObjectManager());

		selected = false;
		this.label = label;

		setColor(0.7450980392f, 0.7450980392f, 0.7450980392f);
		// The rectangle itself is transparent; only the attached sprites and text are visible.
		setAlpha(0);

		labelText = new Text(0f, 0f, activity.getScenes().getFont(1), this.label, activity.getVertexBufferObjectManager());
		labelText.setColor(0.2745098039f, 0.2745098039f, 0.2745098039f);
		labelText.setScale(0.8f);

		// Each special label matches exactly one of the inner checks; every other label gets the
		// normal key sprite.
		if (this.label.equals("]") || this.label.equals("<") || this.label.equals(" ")
				|| this.label.equals("ru") || this.label.equals("en") || this.label.equals("ok")) {
			if (this.label.equals(" ")) {
				attachChild(activity.getScenes().createTileSprite(0f, 0f, GraphicsMap.KEY_SPACE_ID));
				// Goes through the overridden setWidth, which re-centres labelText; labelText
				// already exists at this point, so the call is safe to make here.
				setWidth(482);
			}

			if (this.label.equals("ru") || this.label.equals("en")) {
				attachChild(activity.getScenes().createTileSprite(0f, 0f, GraphicsMap.LANGUAGE_ID));
				labelText.setColor(0.9803921569f, 0.9803921569f, 0.9803921569f);
			}

			if (this.label.equals("ok")) {
				attachChild(activity.getScenes().createTileSprite(0f, 0f, GraphicsMap.ACCEPT_ID));
				// The shift, backspace and accept keys show only their sprite, so the caption is
				// emptied while label keeps the symbol.
				labelText.setText("");
			}

			if (this.label.equals("]")) {
				attachChild(activity.getScenes().createTileSprite(0f, 0f, GraphicsMap.KEY_SHIFT_ID));
				labelText.setText("");
				setWidth(159f);
			}

			if (this.label.equals("<")) {
				attachChild(activity.getScenes().createTileSprite(0f, 0f, GraphicsMap.KEY_BACKSPACE_ID));
				labelText.setText("");
				setWidth(159f);
			}
		} else {
			Sprite base = activity.getScenes().createTileSprite(0f, 0f, GraphicsMap.KEY_NORMAL_ID);
			attachChild(base);
		}

		// Centres the caption over the final width: on a 110-pixel square, a 40-by-50 caption
		// lands at 35, 30.
		labelText.setPosition(getWidth() / 2f - labelText.getWidth() / 2f, getHeight() / 2f - labelText.getHeight() / 2f);

		attachChild(labelText);

		baseX = pX;
		baseY = pY;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;

		labelText.setText(this.label);
		labelText.setPosition(getWidth() / 2f - labelText.getWidth() / 2f, getHeight() / 2f - labelText.getHeight() / 2f);
	}

	/**
	 * Does nothing when the state is unchanged, so repeated calls never stack the offset. It uses
	 * super.setPosition so the nudge does not overwrite the base position.
	 */
	public void setSelected(boolean selected) {
		if (selected != this.selected) {
			if (selected)
				super.setPosition(baseX + 3f, baseY + 3f);
			else
				super.setPosition(baseX, baseY);
			this.selected = selected;
		}
	}

	/**
	 * Rewrites label itself, so getLabel returns the new case afterwards, and re-centres the
	 * caption because its width changes.
	 */
	public void changeCase(boolean upper) {
		if (upper)
			label = label.toUpperCase();
		else
			label = label.toLowerCase();

		labelText.setText(label);
		labelText.setPosition(getWidth() / 2f - labelText.getWidth() / 2f, getHeight() / 2f - labelText.getHeight() / 2f);
	}

	@Override
	public void setPosition(float pX, float pY) {
		super.setPosition(pX, pY);
		baseX = pX;
		baseY = pY;
	}

	@Override
	public void setWidth(float pWidth) {
		super.setWidth(pWidth);

		// Keeps the caption centred whenever the key is resized.
		labelText.setPosition(getWidth() / 2f - labelText.getWidth() / 2f, getHeight() / 2f - labelText.getHeight() / 2f);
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
