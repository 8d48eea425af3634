/*
 * Shows a player's name next to two score fields, each field drawn over its own backing rectangle,
 * and places the whole banner by table slot. The constructor builds every child, then hands the
 * initial strings to setTexts. Each text change must be followed by layout, which measures the new
 * text widths, lays out the children, sizes the banner and only then positions it, because
 * computeX reads the banner's width. Dimming only changes the banner's own fill alpha.
 */
package ru.rh1.king.media.hud;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.text.Text;

import ru.rh1.king.MainActivity;

public class MessageBanner extends Rectangle {

	private final Text nameText;
	private final Text roundScoreText;
	private final Rectangle roundScoreBackground;
	private final Text gameScoreText;
	private final Rectangle gameScoreBackground;
	private final MainActivity activity;
	/**
	 * Picks both the child order and the screen position in layout and computeX; only 1 to 4 are
	 * handled there.
	 */
	private final int slot;

	public MessageBanner(MainActivity activity, int slot, String name, String roundScore, String gameScore) {
		super(0, 0, 0, 0, activity.getVertexBufferObjectManager());
		this.slot = slot;
		setColor(0, 0, 0);
		setAlpha(0);
		this.activity = activity;
		// The long run of spaces gives the text enough capacity for later names, since a Text
		// cannot grow past the length it was created with.
		nameText = new Text(0, 0, activity.getScenes().getFont(1), "                                                      ", activity.getVertexBufferObjectManager());
		nameText.setScale(0.8f);
		attachChild(nameText);
		
		// Seven spaces cap the round score at seven characters; the game score has the same limit.
		roundScoreText = new Text(0, 0, activity.getScenes().getFont(1), "       ", activity.getVertexBufferObjectManager());
		roundScoreText.setScale(0.8f);
		// Z-index 100 against the backgrounds' 90 keeps the score digits drawn above their
		// rectangles once sortChildren runs.
		roundScoreText.setZIndex(100);
		roundScoreText.setColor(1, 1, 1);
		attachChild(roundScoreText);
		// Height is taken from the placeholder text now, and the zero width is replaced in layout
		// once the real score is known.
		roundScoreBackground = new Rectangle(0, 0, 0, this.roundScoreText.getHeight(), activity.getVertexBufferObjectManager());
		roundScoreBackground.setZIndex(90);
		roundScoreBackground.setColor(0, 0, 0);
		attachChild(roundScoreBackground);
		
		gameScoreText = new Text(0, 0, activity.getScenes().getFont(1), "       ", activity.getVertexBufferObjectManager());
		gameScoreText.setScale(0.8f);
		gameScoreText.setZIndex(100);
		gameScoreText.setColor(0.23529411764705882f, 0.23529411764705882f, 0.23529411764705882f);
		attachChild(gameScoreText);
		gameScoreBackground = new Rectangle(0, 0, 0, this.gameScoreText.getHeight(), activity.getVertexBufferObjectManager());
		gameScoreBackground.setZIndex(90);
		gameScoreBackground.setColor(0.7843137254901961f,  0.7843137254901961f,  0.7843137254901961f);
		attachChild(gameScoreBackground);
		
		this.setTexts(name, roundScore, gameScore);
		// Applies the z-indexes set above; without it, children draw in attach order and each
		// background would cover its text.
		sortChildren();
	}
	
	// Slots 1 and 2 sit at the left edge, 3 is centered, 4 sits at the right edge
	private float computeX(int position) {
		// Any slot outside 1 to 4 leaves the banner at x 0.
		float x = 0f;
		switch (position) {
		case 1:
		case 2: {
			x = activity.getResolutionPolicy().getOffsetX() + 30;
			break;
		}
		case 3: {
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
	 * Slot 4 puts the scores first and the name after them; other slots put the name
	 * first, then the scores.
	 */
	private void layout() {
		if (slot == 4) {
			roundScoreText.setX(0);
			roundScoreBackground.setX(roundScoreText.getX() - 10);
			roundScoreBackground.setWidth(roundScoreText.getWidth() + 24);
			gameScoreText.setX(roundScoreText.getX() + roundScoreText.getWidth() + 24);
			gameScoreBackground.setX(gameScoreText.getX() - 10);
			gameScoreBackground.setWidth(gameScoreText.getWidth() + 20);
			// Text scales about its centre, so half of (full width minus scaled width) is the gap
			// hidden on the left. Subtracting it puts the name's visible left edge 15 past the
			// game score background.
			float x = gameScoreBackground.getX() + gameScoreBackground.getWidth() - (this.nameText.getWidth() - this.nameText.getWidthScaled()) / 2 + 15;
			nameText.setX(x);
			setWidth(nameText.getX() + nameText.getWidth() - (this.nameText.getWidth() - this.nameText.getWidthScaled()) / 2 + 20);
		}
		else {
			// With width 200 and scale 0.8 the gap is 20, so x is -5 and the visible name starts
			// at 15.
			float x = -(nameText.getWidth() - nameText.getWidthScaled()) / 2 + 15;
			nameText.setX(x);
			// This equals the scaled name width plus 40. For width 200 it gives 200, leaving 25
			// after the visible name end at 175.
			roundScoreText.setX(nameText.getWidth() - (nameText.getWidth() - nameText.getWidthScaled()) + 40);
			roundScoreBackground.setX(roundScoreText.getX() - 10);
			roundScoreBackground.setWidth(roundScoreText.getWidth() + 24);
			gameScoreText.setX(roundScoreText.getX() + roundScoreText.getWidth() + 24);
			gameScoreBackground.setX(gameScoreText.getX() - 10);
			gameScoreBackground.setWidth(gameScoreText.getWidth() + 20);
			// Banner width ends 10 past the game score text, so it must be set before computeX
			// uses it.
			setWidth(gameScoreText.getX() + gameScoreText.getWidth() + 10);
		}

		setHeight(nameText.getHeight());

		// Slot 1 sits 110 above the table top; every other slot shares one row 135 past the
		// opponent row.
		setPosition(computeX(slot), slot == 1 ? activity.getScenes().getTableTop() - 110 : activity.getScenes().getOpponentRowY() + 75 + 60);
	}

	/**
	 * Only the name changes; both scores keep their last text but are laid out again.
	 */
	public void setText(String name) {
		nameText.setText(name);
		layout();
	}
	
	public void setTexts(String name, String roundScore, String gameScore) {
		nameText.setText(name);
		roundScoreText.setText(roundScore);
		gameScoreText.setText(gameScore);
		layout();
	}
 
	public void setDimmed(boolean dimmed) {
		// The child texts are not touched; 0 hides the black fill, 0.3 shows it faintly behind
		// them.
		setAlpha(dimmed ? 0.3f : 0);
	}

}
