/*
 * Draws an 80-pixel-high filled header bar of the given width with its title at x 20, centred
 * vertically: a title 40 pixels high lands at y 20.
 */
package ru.rh1.king.media.hud;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.text.Text;

import ru.rh1.king.MainActivity;

public class LabelBar extends Rectangle {

	public LabelBar(MainActivity activity, float mWidth, String mTitle) {
		super(0f, 0f, mWidth, 80f, activity.getVertexBufferObjectManager());

		setColor(0.3137254902f, 0.3137254902f, 0.3137254902f, 1f);

		Text text0 = new Text(0f, 0f, activity.getScenes().getFont(1), mTitle, activity.getVertexBufferObjectManager());
		text0.setPosition(20f, getHeight() / 2f - text0.getHeight() / 2f);

		attachChild(text0);
	}

}
