/*
 * Suit-choice dialog on the table scene, with four suit buttons tagged 1 to 4. show routes table
 * touches here. A press or move highlights the button under the finger, with a 20 px margin. A
 * release over a button hides the dialog, handing touches back to the card handler, then reports
 * the button's tag. It goes either to the multiplayer socket as a JSON "trumpChosen" event or to
 * the local handler as a zero-delay "trump_chosen" message.
 */
package ru.rh1.king.media.dialog;

import java.util.ArrayList;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.HorizontalAlign;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;
import ru.rh1.king.media.GraphicsMap;
import ru.rh1.king.game.multiplayer.packages.PackageChooseTrump;

public class TrumpDialog extends BaseDialog implements IOnSceneTouchListener
{
	private final static int TRUMP_DIALOG_WIDTH = 900;
	private final static int TRUMP_DIALOG_HEIGHT = 270;
	
	private final MainActivity activity;
	/**
	 * Order and tags match getTrumpTextureId: 1 diamonds, 2 clubs, 3 hearts, 4 spades.
	 */
	private final ArrayList<Rectangle> trumpButtons = new ArrayList<Rectangle>();
	
	public TrumpDialog(final MainActivity _activity)
	{
		super(TRUMP_DIALOG_WIDTH, TRUMP_DIALOG_HEIGHT, _activity.getString(R.string.trump), true, false, false, _activity);
		
		activity = _activity;
		
		getPanel().setColor(0.39215686275f, 0.39215686275f, 0.39215686275f);
		
		final Text messageText = new Text(0, 30, activity.getScenes().getFont(1), activity.getString(R.string.choose_trump), activity.getVertexBufferObjectManager());
		messageText.setHorizontalAlign(HorizontalAlign.CENTER);
		messageText.setAutoWrap(AutoWrap.WORDS);
		messageText.setAutoWrapWidth(getPanelWidth() - 20);
		messageText.setScale(0.8f);
		getPanel().attachChild(messageText);
		
		for (int i = 0; i < 4; i++)
		{
			// Buttons are 96 px square and 200 px apart, starting 350 px left of centre. On a 900
			// px panel they sit at x 100, 300, 500 and 700.
			final Rectangle btn = new Rectangle(getPanel().getWidth()/2 - 350 + i * 200, messageText.getHeight() + 80, 96, 96, activity.getVertexBufferObjectManager());
			// The fill starts fully transparent. Touch handling sets alpha 1 on the button under
			// the finger as a highlight.
			btn.setColor(0.98431372549f, 0.76470588235f, 0.26666666667f, 0);
			btn.attachChild(activity.getScenes().createTileSprite(0, 0, this.getTrumpTextureId(i + 1)));
			// The tag is the suit number sent when the button is chosen.
			btn.setTag(i + 1);
			trumpButtons.add(btn);
			getPanel().attachChild(btn);
		}

		super.resize(getPanel().getWidth(), messageText.getHeight() + 250, true);
		
		// A z index of 500 keeps the dialog ordered above lower-indexed siblings.
		setZIndex(500);
		setVisible(false);
	}
	
	private int getTrumpTextureId(final int trump)
	{
		// Any value outside 1–4 returns 0.
		int result = 0;
		
		switch (trump)
		{
			case 1: result = GraphicsMap.TYPE_DIAMONDS_ID; break;
			case 2: result = GraphicsMap.TYPE_CLUBS_ID; break;
			case 3: result = GraphicsMap.TYPE_HEARTS_ID; break;
			case 4: result = GraphicsMap.TYPE_SPADES_ID; break;
		}
		
		return result;
	}
	
	public void show()
	{
		setVisible(true);
		activity.getScenes().getTableScene().setOnSceneTouchListener(this);
	}
	
	public void hide()
	{
		setVisible(false);
		activity.getScenes().getTableScene().setOnSceneTouchListener(activity.getCardTouchHandler());
	}
	
	@Override
	public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent)
	{
		float touchX = pSceneTouchEvent.getX() - getPanel().getX();
		float touchY = pSceneTouchEvent.getY() - getPanel().getY();
		
		if (pSceneTouchEvent.isActionDown() || pSceneTouchEvent.isActionMove())
		{
			// Clearing every highlight first leaves only the button under the finger lit. With the
			// 20 px margins, each hit area is 136 px wide and the buttons are 200 px apart, so at
			// most one lights.
			for (final Rectangle r : trumpButtons)
			{
				r.setAlpha(0);
			}
			
			for (final Rectangle r : trumpButtons)
			{
				if (touchX >= r.getX() - 20 && touchY >= r.getY() - 20 && touchX <= r.getX() + r.getWidth() + 20 && touchY <= r.getY() + r.getHeight() + 20)
				{
					r.setAlpha(1);
				}
			}
		}
		
		if (pSceneTouchEvent.isActionUp())
		{
			for (final Rectangle r : trumpButtons)
				r.setAlpha(0);
			
			for (final Rectangle r : trumpButtons)
			{
				if (touchX >= r.getX() - 20 && touchY >= r.getY() - 20 && touchX <= r.getX() + r.getWidth() + 20 && touchY <= r.getY() + r.getHeight() + 20)
				{
					// Hidden before reporting, so the card handler already has the touches when
					// the choice is processed.
					hide();
					
					// useRuntimeVars selects the multiplayer path. Otherwise the choice goes to
					// the local handler.
					if (activity.getGameVars().useRuntimeVars)
					{
						PackageChooseTrump trump_chosen = new PackageChooseTrump();
						trump_chosen.trump = r.getTag();
						activity.getMultiplayerClient().getSocket().emit("trumpChosen", activity.getCardStore().getGson().toJson(trump_chosen));
					}
					else
					{
						activity.getHandler().postDelayed("trump_chosen", r.getTag(), 0, 0L);
					}
					
					return true;
				}
			}
		}
		
		// Touches that do not pick a suit, including presses and moves, are not consumed.
		return false;
	}
}
