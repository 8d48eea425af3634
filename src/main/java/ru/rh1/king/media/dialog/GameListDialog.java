/*
 * Shows a scrollable list of the games still left in a packet and forwards the one tapped.
 * populate() builds one 160-pixel row per remaining game id inside content, sizes a proportional
 * scrollbar and takes over table-scene touches. close() gives those touches back to the card touch
 * handler. Touches inside the list feed a SurfaceScrollDetector: the scroll callbacks drag content
 * directly and turn a finished drag into a velocity, which stepScroll, driven by a repeating
 * timer, applies with decay. A release after less than 10 units of movement picks the row under
 * the finger.
 */
package ru.rh1.king.media.dialog;

import java.util.ArrayList;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.input.touch.detector.SurfaceScrollDetector;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;
import ru.rh1.king.game.multiplayer.packages.PackageSelectGame;
import ru.rh1.king.media.ScissorRectangle;

public class GameListDialog extends BaseDialog implements IOnSceneTouchListener, ScrollDetector.IScrollDetectorListener
{
	private final MainActivity activity;
	private final ScissorRectangle listBackground;
	private final Rectangle content;
	/**
	 * Rows in top-to-bottom order; each tag holds its game id and the list is hit-tested on
	 * release.
	 */
	private final ArrayList<Rectangle> rows = new ArrayList<Rectangle>();
	private final SurfaceScrollDetector scrollDetector;
	private int scrollState = 3; // 0 - idle; 1 - drag; 2 - fling; 3 - no scrolling
	/**
	 * Content's y during a fling; 0 is the top and the lowest allowed value is viewport height
	 * minus content height.
	 */
	private float scrollOffset;
	private Rectangle scrollbar;
	/**
	 * Set when a scroll starts and after it finishes; onScrollFinished divides by the milliseconds
	 * since then.
	 */
	private long scrollStartTime;
	/**
	 * Sum of vertical deltas since the last down or scroll start, used both as the tap threshold
	 * and as fling distance.
	 */
	private float scrollDistance;
	/**
	 * Fling speed in units per second on a 1080-tall reference; lastVelocity and previousVelocity
	 * keep the two earlier results for averaging.
	 */
	private double velocity;
	private double lastVelocity;
	private double previousVelocity;

	public GameListDialog(final MainActivity aActivity)
	{
		super(900, 597, aActivity.getString(R.string.select_game), true, false, false, aActivity);
		this.activity = aActivity;
		this.setZIndex(500);

		// AndEngine applies z-index only when children are sorted, so the table scene is re-sorted
		// after the index of 500 is set.
		this.activity.getScenes().getTableScene().sortChildren();

		// listBackground is the fixed viewport whose height bounds scrolling; content moves up and
		// down inside it.
		this.listBackground = new ScissorRectangle(0, 0, this.getPanelWidth(), 608, this.activity.getVertexBufferObjectManager(), this.activity);
		this.listBackground.setColor(0, 0, 0, 0);
		this.getPanel().attachChild(this.listBackground);

		// The 1000 height is replaced in populate() by the rows' total height.
		this.content = new Rectangle(0, 0, this.listBackground.getWidth(), 1000, this.activity.getVertexBufferObjectManager());
		this.content.setColor(1, 1, 1, 0.5f);
		this.listBackground.attachChild(this.content);

		this.scrollDetector = new SurfaceScrollDetector(this);

		// Fires every 1/120 second, which is why stepScroll divides velocity by 120 to get the
		// movement per step.
		this.registerUpdateHandler(new TimerHandler(1.0f / 120.0f, true, new ITimerCallback()
		{
			@Override
			public void onTimePassed(final TimerHandler aHandler)
			{
				GameListDialog.this.stepScroll();
			}
		}));
		this.setVisible(false);
	}

	private synchronized void stepScroll()
	{
		// Does nothing while no fling is under way.
		if (this.velocity != 0)
		{
			// Hitting either end clamps the offset and stops the fling; with content 1000 and
			// viewport 608 the bottom bound is -392.
			if (this.scrollOffset > 0)
			{
				this.scrollOffset = 0;
				this.scrollState = 0;
				this.velocity = 0;
				this.lastVelocity = 0;
				this.previousVelocity = 0;
			}

			if (this.scrollOffset < -this.content.getHeight() + this.listBackground.getHeight())
			{
				this.scrollOffset = -this.content.getHeight() + this.listBackground.getHeight();
				this.scrollState = 0;
				this.velocity = 0;
				this.lastVelocity = 0;
				this.previousVelocity = 0;
			}

			if (this.scrollOffset < -this.content.getHeight() + this.listBackground.getHeight())
			{
				this.scrollOffset = -this.content.getHeight() + this.listBackground.getHeight();
			}
			this.content.setPosition(0, this.scrollOffset);

			// Speed is capped at 15000 units per second either way, which is 125 per step.
			if (this.velocity < 0 && this.velocity < -15000)
			{
				this.velocity = -15000;
				this.lastVelocity = -15000;
				this.previousVelocity = -15000;
			}

			if (this.velocity > 0 && this.velocity > 15000)
			{
				this.velocity = 15000;
				this.lastVelocity = 15000;
				this.previousVelocity = 15000;
			}

			// Under one unit per step ends the fling; with 0.96 decay, a 1200 units per second
			// flick (10 per step) stops after about 57 steps.
			double newY = this.velocity / 120.0;

			if (newY >= -1 && newY <= 1)
			{
				this.scrollState = 0;
				this.velocity = 0;
				this.lastVelocity = 0;
				this.previousVelocity = 0;
			}
			else
			{
				if (!Double.isNaN(newY) && !Double.isInfinite(newY))
				{
					this.scrollOffset += newY;
				}
				this.velocity *= 0.96f;

				// scrollbar position
				float newPos = (this.listBackground.getHeight() - this.scrollbar.getHeight()) / 100 * (-this.content.getY() / (this.content.getHeight() - this.listBackground.getHeight()) * 100);

				// newPos is the scroll fraction times the free track: content 1000, viewport 608,
				// bar about 370, offset -196 gives 0.5 times 238, about 119; it is clamped at the
				// track end.
				if (newPos > this.listBackground.getHeight() - this.scrollbar.getHeight())
				{
					newPos = this.listBackground.getHeight() - this.scrollbar.getHeight();
				}

				// The bar is a child of content, so adding -content.getY() cancels content's own
				// movement and keeps the bar inside the viewport.
				this.scrollbar.setY(newPos + -this.content.getY());
			}
		}
	}

	public void close()
	{
		this.activity.getScenes().getTableScene().setOnSceneTouchListener(this.activity.getCardTouchHandler());
		this.setVisible(false);
	}

	/**
	 * aPacket is 1-based, while remainingGames is indexed from 0.
	 */
	public void populate(final int aPacket)
	{
		this.activity.getScenes().getTableScene().setOnSceneTouchListener(this);

		// Detaching also drops the previous scrollbar, so a new one is built below on every call.
		this.content.detachChildren();
		float hOffset = 0;
		this.rows.clear();
		for (final Integer gameId : this.activity.getGameVars().getState().remainingGames.get(aPacket - 1))
		{
			// Rows stack with 3-pixel gaps: three games sit at 0, 163 and 326, making content 489
			// tall.
			final Rectangle row = new Rectangle(0, hOffset, this.getPanel().getWidth(), 160, this.activity.getVertexBufferObjectManager());
			// Ids below 8 get one row colour and all others a second.
			if (gameId < 8)
			{
				row.setColor(0.5411765f, 0.03529412f, 0.09019608f);
			}
			else
			{
				row.setColor(0.015686275f, 0.29803923f, 0.16078432f);
			}
			final Text gameName = new Text(0, 0, this.activity.getScenes().getFont(1), this.activity.getGameVars().getGameName(gameId), this.activity.getVertexBufferObjectManager());

			gameName.setPosition(row.getWidth() / 2 - gameName.getWidth() / 2, row.getHeight() / 2 - gameName.getHeight() / 2);
			row.attachChild(gameName);
			row.setTag(gameId);
			this.content.attachChild(row);

			this.rows.add(row);

			hOffset += row.getHeight() + 3;
		}

		this.content.setHeight(hOffset);

		this.scrollbar = new Rectangle(this.listBackground.getWidth() - 20, 0, 20, this.listBackground.getHeight(), this.activity.getVertexBufferObjectManager());
		this.scrollbar.setColor(1, 0.80784315f, 0.29411766f, 0.6f);

		// The bar stays hidden when the rows fit; onScroll and onScrollFinished do nothing while
		// it is hidden, so a short list never moves.
		if (this.content.getHeight() < this.listBackground.getHeight())
		{
			this.scrollbar.setVisible(false);
		}
		else
		{
			this.scrollbar.setVisible(true);

			// Bar height is viewport times the viewport/content ratio, e.g. 608 times 608/1000 is
			// about 370.
			final float scrollbarSize = this.listBackground.getHeight() / this.content.getHeight() * 100;
			this.scrollbar.setHeight(scrollbarSize * (this.listBackground.getHeight() / 100));
		}
		this.content.attachChild(this.scrollbar);

		// State 0 enables touch handling; the constructor's 3 makes touches be consumed without
		// effect until the first populate().
		this.scrollState = 0;
		this.scrollOffset = 0;
		this.content.setY(this.scrollOffset);

		this.setVisible(true);
	}

	@Override
	public boolean onSceneTouchEvent(final Scene aScene, final TouchEvent aTouch)
	{
		final boolean result;

		if (this.scrollState == 3)
		{
			result = true;
		}
		else if (this.scrollState == 2)
		{
			// a touch interrupts the fling effect
			this.velocity = 0;
			this.lastVelocity = 0;
			this.previousVelocity = 0;
			this.scrollState = 0;
			result = true;
		}
		else
		{
			float touchX = aTouch.getX() - this.getPanel().getX();
			float touchY = aTouch.getY() - this.getPanel().getY();
	
			// Only touches inside the viewport reach the detector; touches elsewhere fall through
			// and return false.
			if (touchX >= this.listBackground.getX() && touchY >= this.listBackground.getY() && touchX <= this.listBackground.getX() + this.listBackground.getWidth() && touchY <= this.listBackground.getY() + this.listBackground.getHeight())
			{
				this.scrollDetector.onTouchEvent(aTouch);
	
				if (aTouch.isActionDown())
				{
					// Resetting on down lets the release tell a tap from a drag.
					this.scrollDistance = 0;
					return true;
				}
				else if (aTouch.isActionUp())
				{
					// Shifts the touch into content coordinates: content at -200 and a touch at 50
					// give 250, inside the second row (163 to 323).
					touchY -= this.content.getY();
					if (Math.abs(this.scrollDistance) < 10)
					{
						for (final Rectangle row : this.rows)
						{
							if (touchY >= row.getY() && touchY < row.getY() + row.getHeight())
							{
								// Closing first returns table touches to the card handler before
								// the choice is sent on.
								this.close();
		
								// Multiplayer sends the id as a JSON gameChosen package over the
								// socket; otherwise it is posted to the activity's handler as
								// game_selected.
								if (this.activity.getGameVars().useRuntimeVars)
								{
									final PackageSelectGame oPackage = new PackageSelectGame();
									oPackage.game = row.getTag();
		
									this.activity.getMultiplayerClient().getSocket().emit("gameChosen", this.activity.getCardStore().getGson().toJson(oPackage));
								}
								else
								{
									this.activity.getHandler().postDelayed("game_selected", row.getTag(), 0, 50);
								}
								return true;
							}
						}
					}
				}
			}
			result = false;
		}
		return result;
	}

	@Override
	public void onScroll(final ScrollDetector aDetector, final int aPointerId, final float aDistanceX, final float aDistanceY)
	{
		this.scrollState = 1;
		this.scrollDistance += aDistanceY;

		if (this.scrollbar.isVisible())
		{
			// Pixel deltas are scaled to a 1080-tall reference: a 20-pixel drag on a
			// 2160-pixel-tall display moves content 10.
			final float newY = this.content.getY() + 1080.0f * aDistanceY / this.activity.getDisplayMetrics().heightPixels;
			if (newY > 0)
			{
				this.content.setY(0);
			}
			else
			{
				this.content.setY(newY);
			}

			// Bottom clamp, so the last row cannot be dragged above the viewport's bottom edge.
			if ((this.content.getY()) < -this.content.getHeight() + this.listBackground.getHeight())
			{
				this.content.setY(-this.content.getHeight() + this.listBackground.getHeight());
			}

			// scrollbar position
			float newPos = (this.listBackground.getHeight() - this.scrollbar.getHeight()) / 100 * (-this.content.getY() / (this.content.getHeight() - this.listBackground.getHeight()) * 100);

			if (newPos > this.listBackground.getHeight() - this.scrollbar.getHeight())
			{
				newPos = this.listBackground.getHeight() - this.scrollbar.getHeight();
			}
			this.scrollbar.setY(newPos + -this.content.getY());
			// Keeps the fling offset in step so a following fling starts where the drag left
			// content.
			this.scrollOffset = this.content.getY();
		}
	}

	@Override
	public void onScrollFinished(final ScrollDetector aDetector, final int aPointerId, final float aDistanceX, final float aDistanceY)
	{
		final long estimatedTime = System.currentTimeMillis() - this.scrollStartTime;
		// A zero elapsed time is skipped, which keeps the division below from dividing by zero.
		if (estimatedTime != 0 && this.scrollbar.isVisible())
		{
			// Averages this gesture's speed with the two earlier ones: 300 units in 100 ms on a
			// 1080 display is 3000, and with earlier values 0 and 0 it gives 1000.
			this.velocity = ((double) this.scrollDistance / estimatedTime * 1000.0 * 1080.0 / this.activity.getDisplayMetrics().heightPixels + (this.previousVelocity + this.lastVelocity)) / 3;
			this.previousVelocity = this.lastVelocity;
			this.lastVelocity = this.velocity;

			this.scrollStartTime = System.currentTimeMillis();
			// State 2 makes the next touch stop the fling instead of starting a scroll.
			this.scrollState = 2;
		}
	}

	@Override
	public void onScrollStarted(final ScrollDetector aDetector, final int aPointerId, final float aDistanceX, final float aDistanceY)
	{
		this.scrollStartTime = System.currentTimeMillis();
		this.scrollDistance = 0;
		this.scrollState = 1;
	}
}
