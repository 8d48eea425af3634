/*
 * Builds the game's AndEngine scenes and loads their textures, fonts and tiles, then creates,
 * places, animates and removes the sprites for the cards held in the game board's piles. The
 * constructor only makes five empty scenes. loadResources must run next because it loads the
 * fonts, backgrounds, texture-pack tiles and the first deck, and fills the menu, settings and
 * trial scenes. buildUi then fills the table scene from those resources. Pile 0 is drawn face up
 * in the middle row, pile 1 face up along the bottom, and piles 2 to 4 as face-down rows at the
 * top. dealCards creates card sprites and layoutCards positions them; moveCardToTable and
 * moveCardsAway animate them; removeCards, clearAllCards and clearAnimations drop them. Every card
 * sprite and the trump sprite hang under the shared cardLayer, reached through each Card's pic and
 * _shadow fields, and most scene-graph changes run under the engine lock.
 */
package ru.rh1.king.media;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.PathModifier;
import org.andengine.entity.modifier.ScaleAtModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePack;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackLoader;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.exception.TexturePackParseException;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseExponentialInOut;

import ru.rh1.king.MainActivity;
import ru.rh1.king.game.Card;
import ru.rh1.king.media.dialog.GameListDialog;
import ru.rh1.king.media.dialog.GameOverDialog;
import ru.rh1.king.media.dialog.HelpDialog;
import ru.rh1.king.media.dialog.MessageDialog2;
import ru.rh1.king.media.dialog.PurchaseDialog;
import ru.rh1.king.media.dialog.RateDialog;
import ru.rh1.king.media.dialog.RoundOverDialog;
import ru.rh1.king.media.dialog.TrialDialog;
import ru.rh1.king.media.dialog.TrumpDialog;
import ru.rh1.king.media.hud.MessageBanner;
import ru.rh1.king.media.hud.PressButton;

public class GameMediaManager {

	private final MainActivity activity;

	/**
	 * Created once in the constructor and never replaced; loadResources fills the main menu,
	 * settings and trial scenes, and buildUi fills the table scene.
	 */
	private final Scene splashScene, tableScene, mainMenuScene, settingsScene, trialScene;

	private Font smallFont, largeFont;
	private Sprite logoSprite, greyCoverSprite;
	private ITextureRegion logoRegion;
	private TexturePack texturePack;
	/**
	 * One 1764 by 1200 atlas, reused by every loadDeck call: nine 196-wide columns by four
	 * 300-high rows of card faces.
	 */
	private BitmapTextureAtlas deckAtlas;
	private TextureRegion backgroundRegion;
	private ITextureRegion cardShadowRegion;
	/**
	 * Created by buildUi and null before it; parent of every card sprite and of the trump sprite,
	 * so detaching its children clears the whole table.
	 */
	private Rectangle cardLayer;
	private Sprite bankSprite, trumpSprite;
	private Text scoreText, statusText;
	private TrumpDialog trumpDialog;
	private MainMenuScene mainMenu;
	private PreferencesMenu preferencesMenu;
	private GameOverDialog gameOverDialog;
	private RoundOverDialog roundOverDialog;
	private GameListDialog gameListDialog;
	private MessageDialog2 headerPanel;
	private RateDialog rateDialog;
	private PurchaseDialog rulesPanel;
	private TrialDialog bottomPanel;
	private PressButton helpButton;
	private HelpDialog helpDialog;
	/**
	 * cardRegions holds the 36 faces at suit * 9 + rank (suit rows 0 to 3, ranks 6 to 14 in
	 * columns 0 to 8), then the full back, back and shadow regions at 36, 37 and 38.
	 */
	private final List<ITextureRegion> cardRegions = new ArrayList<>(28), backRegions = new ArrayList<>(4), fullBackRegions = new ArrayList<>(4);
	/**
	 * Indexed by GraphicsMap field values, filled in loadResources.
	 */
	private final ArrayList<ITextureRegion> tileRegions = new ArrayList<>();
	/**
	 * Entry v - 1 is the panel for seat v, for seats 1 to 4.
	 */
	private final ArrayList<MessageBanner> seatPanels = new ArrayList<>();
	/**
	 * Three game-type tiles stacked at the same spot; showIndicator makes at most one visible.
	 */
	private final ArrayList<Sprite> indicators = new ArrayList<>();

	public GameMediaManager(final MainActivity activity) {
		this.activity = activity;
		// Later createFromAsset calls resolve against these folders, so "deck1.png" is read from
		// graphics/deck1.png.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("graphics/");
		FontFactory.setAssetBasePath("fonts/");
		this.splashScene = new Scene();
		this.tableScene = new Scene();
		this.mainMenuScene = new Scene();
		this.settingsScene = new Scene();
		this.trialScene = new Scene();
	}

	/**
	 * Shared y of the middle-row cards, the bank sprite and the end point of moveCardToTable.
	 */
	private float getCardBaseY() {
		return 290f;
	}

	private Sprite createBackground() {
		return new Sprite(0, 0, backgroundRegion, activity.getVertexBufferObjectManager());
	}

	/**
	 * Left x of the first card in an opponent row: seat 2 is left-aligned, seat 3 centred and seat
	 * 4 right-aligned. Any other seat returns 0. Without redeal the row is taken as three cards.
	 */
	private float computeStartX(final int v, final float spacing, final boolean redeal) {
		final int count = redeal ? activity.getGameBoard().getPile(v).size() : 3;
		float startX = 0f; // Initialize to a default value
		switch (v) {
		case 2:
			startX = activity.getResolutionPolicy().getOffsetX() + 30f;
			break;
		case 3:
			// With count 8 and spacing 40: 960 - 160 - 17.5 = 782.5, so the row of 75-wide cards
			// is centred on 960.
			startX = 960f - count * (spacing / 2f) - (75f - spacing) / 2f;
			break;
		case 4:
			// With offsetX 0, count 8 and spacing 40: 1920 - 320 - 75 + 40 - 30 = 1535; the last
			// card sits at 1535 + 7 * 40 = 1815 and ends at 1890, 30 from the right edge.
			startX = 1920f - activity.getResolutionPolicy().getOffsetX() - count * spacing - 75f + spacing - 30f;
			break;
		}
		return startX;
	}

	/**
	 * Returns a sprite for a face (cardNum 6 to 14 with cardType 1 to 4) or for region 36, 37 or
	 * 38, where cardType is ignored. cardSize 3 keeps the region's own size, 2 gives 91 by 140 and
	 * 1 gives 75 by 115.
	 */
	private Sprite createCardSprite(final float x, final float y, final int cardNum, final int cardType, final int cardSize) {
		Sprite _sprite;
		if (cardRegions == null || cardRegions.isEmpty() || cardRegions.size() == 0 || cardRegions.get(cardNum) == null)
			_sprite = null;
		else if (cardNum == 37 || cardNum == 36 || cardNum == 38) {
			_sprite = new Sprite(x, y, cardRegions.get(cardNum), activity.getVertexBufferObjectManager());
			if (cardSize < 3) {
				if (cardSize == 2) _sprite.setSize(91f, 140f);
				if (cardSize == 1) _sprite.setSize(75f, 115f);
			}
			_sprite.setZIndex(10);
		} else {
			// For cardType 2 and cardNum 10 the index is 9 + 4 = 13: row 1, column 4 of the deck
			// atlas, cut at x 784, y 300.
			_sprite = new Sprite(x, y, cardRegions.get((cardType - 1) * 9 + (cardNum - 6)), activity.getVertexBufferObjectManager());
			if (cardSize < 3) {
				if (cardSize == 2) _sprite.setSize(91f, 140f);
				if (cardSize == 1) _sprite.setSize(75f, 115f);
			}
			_sprite.setZIndex(10);
		}
		return _sprite;
	}

	/**
	 * Rebuilds the sprites of pile v. With redeal every card is drawn. Without it, three cards at
	 * random positions are drawn. A redeal finishes with layoutCards, which moves the cards to
	 * their final spots.
	 */
	private void dealCards(final int v, boolean redeal) {
		// The middle pile is always drawn in full.
		if (v == 0 && !redeal) redeal = true;
		removeCards(v);
		final ArrayList<Card> cards = v == 1 ? activity.getGameBoard().sortedSeat1() : activity.getGameBoard().getPile(v);
		final int count = redeal ? activity.getGameBoard().getPile(v).size() : 3;
		int i = 0, pick;
		ArrayList<Integer> selectedCards = new ArrayList<>();
		// Picks three distinct 1-based positions, redrawing any repeat, so without redeal only
		// those three cards of the pile get sprites.
		if (!redeal) {
			for (int n = 0; n < 3; n++) {
				pick = activity.getGameVars().randomInRange(1, 8);
				if (selectedCards.contains(pick))
					while (selectedCards.contains(pick)) {
						pick = activity.getGameVars().randomInRange(1, 8);
					}
				selectedCards.add(pick);
			}
		}
		final float baseY = getCardBaseY();
		float startX, spacing;
		// position among the cards actually dealt
		int pos = 0;
		for (final Card c : cards) {
			i++;
			// i counts every card in the pile and decides selection; pos counts only drawn cards
			// and drives the x offset, so drawn cards stay packed with no holes.
			if (redeal || selectedCards.contains(i)) {
				activity.getEngineLock().lock();
				cardLayer.sortChildren();
				activity.getEngineLock().unlock();
				switch (v) {
				case 0:
					c.pic = createCardSprite(485.5f + (256f * pos), baseY, c.num, c.type, 3);
					assert(c.pic != null);
					c.pic.setZIndex(100);
					cardLayer.attachChild(c.pic);
					break;
				case 1:
					// With offsetX 0 and count 8, 8 * 176 = 1408 fits in 1920, so spacing is 176
					// and startX = 960 - 704 - 10 = 246. With count 12, 2112 does not fit, so
					// spacing = 1920 / 12 - 10 = 150 and startX = 960 - 900 - 23 = 37.
					spacing = 1920f - activity.getResolutionPolicy().getOffsetX();
					if (count * 176f > spacing)
						spacing = spacing / count - 10f;
					else
						spacing = 176f;
					startX = 960f - count * (spacing / 2f) - (196f - spacing) / 2f;
					final float trumpPlayerBaseY = getTableTop();
					// The shadow sits 10 left of its face and is attached first, so the face draws
					// over it.
					c._shadow = createCardSprite(startX - 10f + pos * spacing, trumpPlayerBaseY, 38, 0, 3);
					assert(c._shadow != null);
					cardLayer.attachChild(c._shadow);
					c.pic = createCardSprite(startX + pos * spacing, trumpPlayerBaseY, c.num, c.type, 3);
					assert(c.pic != null);
					cardLayer.attachChild(c.pic);
					break;
				case 2:
				case 3:
				case 4:
					// Each opponent row gets a third of the width minus 150: 490 at offsetX 0.
					// Eight cards at 40 need 320 and keep spacing 40.
					spacing = 1920f - activity.getResolutionPolicy().getOffsetX();
					spacing = spacing / 3f - 150f;
					if (count * 40f > spacing)
						spacing = spacing / count;
					else
						spacing = 40f;
					final float opponentStartX = computeStartX(v, spacing, redeal);
					final float opponentBaseY = getOpponentRowY();
					c.pic = createCardSprite(opponentStartX + pos * spacing, opponentBaseY, 37, c.type, 1);
					// The first card in a row gets no shadow; each later one gets a shadow 17 left
					// of it, over the card before.
					if (pos != 0) {
						c._shadow = createCardSprite(opponentStartX - 17f + pos * spacing, opponentBaseY, 38, 0, 1);
						assert(c._shadow != null);
						cardLayer.attachChild(c._shadow);
					}
					assert(c.pic != null);
					cardLayer.attachChild(c.pic);
					break;
				}
				pos++;
			}
		}
		activity.getEngineLock().lock();
		cardLayer.sortChildren(false);
		tableScene.sortChildren(false);
		activity.getEngineLock().unlock();
		// The cards are first placed by the simple spacing above; layoutCards then repositions
		// them, adding the suit gaps in pile 1.
		if (redeal) layoutCards(v, true);
	}

	/**
	 * Reloads the face atlas from "deck" + n + ".png" and rebuilds cardRegions from scratch. The
	 * back and shadow regions must already be loaded, which loadResources does before its first
	 * call.
	 */
	private void loadDeck(final int n) {
		if (deckAtlas.isLoadedToHardware()) deckAtlas.unload();
		cardRegions.clear();
		deckAtlas.addEmptyTextureAtlasSource(0, 0, 1764, 1200);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(deckAtlas, activity, "deck" + n + ".png", 0, 0);
		// Cuts 196 by 300 cells row by row, so the region for suit row v and column r lands at
		// index v * 9 + r.
		for (int v = 0; v < 4; v++)
			for (int r = 0; r < 9; r++)
				cardRegions.add(TextureRegionFactory.extractFromTexture(deckAtlas, r * 196, v * 300, 196, 300));
		// These three appends must follow the 36 faces so that they land at indices 36, 37 and 38.
		// The first two use n - 1, so n must be 1..the number of entries in backRegions and
		// fullBackRegions.
		cardRegions.add(fullBackRegions.get(n - 1));
		cardRegions.add(backRegions.get(n - 1));
		cardRegions.add(cardShadowRegion);
		deckAtlas.load();
	}

	/**
	 * Detaches and disposes the face and shadow sprites of pile v that are still attached; sprites
	 * with no parent are left as they are.
	 */
	private void removeCards(final int v) {
		ArrayList<Card> cards = activity.getGameBoard().getPile(v);
		for (final Card c : cards) {
			if (c != null && c.pic != null && c.pic.hasParent()) {
				activity.getEngineLock().lock();
				c.pic.detachSelf();
				if (!c.pic.isDisposed()) c.pic.dispose();
				activity.getEngineLock().unlock();
			}
			if (c != null && c._shadow != null && c._shadow.hasParent()) {
				activity.getEngineLock().lock();
				c._shadow.detachSelf();
				if (!c._shadow.isDisposed()) c._shadow.dispose();
				activity.getEngineLock().unlock();
			}
		}
	}

	/**
	 * The x destination for cleared cards. Values outside 0..1920 send the cards off screen.
	 */
	private float getAwayX(final int seat) {
		// 862 plus half a 196-wide card is 960, so seats 1 and 3 leave through the horizontal
		// centre; -196 and 2116 are one full card width past the left and right edges.
		return switch (seat) {
		case 1, 3 -> 862f;
		case 2 -> -196f;
		case 4 -> 2116f;
		default -> 0;
		};
	}

	public TrialDialog getBottomPanel() {
		return bottomPanel;
	}

	public PurchaseDialog getRulesPanel() {
		return rulesPanel;
	}

	public PressButton getHelpButton() {
		return helpButton;
	}

	public HelpDialog getHelpDialog() {
		return helpDialog;
	}

	public Sprite getBankSprite() {
		return bankSprite;
	}

	public RateDialog getRateDialog() {
		return rateDialog;
	}

	/**
	 * tile is a GraphicsMap id, the index tileRegions was filled by.
	 */
	public Sprite createTileSprite(final float x, final float y, final int tile) {
		return new Sprite(x, y, tileRegions.get(tile), activity.getVertexBufferObjectManager());
	}

	/**
	 * Loads logo.png into its own 576 by 150 atlas and centres the sprite on 960, 540; for a 576
	 * by 150 logo that is x 672, y 465.
	 */
	public void loadLogo() {
		final BitmapTextureAtlas logoAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 576, 150, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		logoAtlas.addEmptyTextureAtlasSource(0, 0, 576, 150);
		logoRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(logoAtlas, activity, "logo.png", 0, 0);
		logoAtlas.load();
		logoSprite = new Sprite(0, 0, logoRegion, activity.getVertexBufferObjectManager());
		logoSprite.setPosition(960f - logoSprite.getWidth() / 2f, 540f - logoSprite.getHeight() / 2f);

	}

	/**
	 * Hides all three game-type tiles, then shows the one at index player; a negative value leaves
	 * all hidden. Valid indices are 0 to 2.
	 */
	public void showIndicator(final int player) {
		for (final Sprite s : indicators)
			s.setVisible(false);
		if (player >= 0) indicators.get(player).setVisible(true);
	}

	/**
	 * Moves card cardIndex of pile player into the next free slot of the middle row, animating
	 * from the hand to the row. Call it before the card is added to pile 0, because that pile's
	 * size picks the slot.
	 */
	public void moveCardToTable(final int player, final int cardIndex) {
		// Get the basic setup
		final Card card = activity.getGameBoard().getPile(player).get(cardIndex);
		// Slots are 251 apart (196 card plus 55 gap): with two cards already in pile 0, endX =
		// 485.5 + 502 = 987.5.
		final float endX = 485.5f + (activity.getGameBoard().getPile(0).size()) * 196 + (activity.getGameBoard().getPile(0).size()) * 55;
		final float endY = getCardBaseY();
		// Read now because the hand sprite is disposed below.
		final float startX = card.pic.getX();
		float startY;
		final float cardScale;
		switch (player) {
		case 1 -> {
			startY = getTableTop();
			cardScale = 1f;
		}
		default -> {
			startY = activity.getResolutionPolicy().getOffsetY() + 30;
			cardScale = 0.45f;
		}
		}
		// Remove the card from its hand position
		if (card.pic != null && card.pic.hasParent()) {
			activity.getEngineLock().lock();
			card.pic.detachSelf();
			if (!card.pic.isDisposed()) card.pic.dispose();
			activity.getEngineLock().unlock();
		}

		if (card._shadow != null && card._shadow.hasParent()) {
			activity.getEngineLock().lock();
			card._shadow.detachSelf();
			if (!card._shadow.isDisposed()) card._shadow.dispose();
			activity.getEngineLock().unlock();
		}

		// A plain Entity groups a fresh shadow (10 to the left) and face so both move and scale as
		// one; from here on card.pic is this group, not a Sprite.
		card.pic = new Entity(startX, startY);
		// Add card sprite to card layer
		card.pic.attachChild(createCardSprite(-10, 0, 38, card.type, 3));
		card.pic.attachChild(createCardSprite(0, 0, card.num, card.type, 3));
		// Puts the moving card above the hand cards, whose z values come from layoutCards.
		card.pic.setZIndex(300);
		cardLayer.attachChild(card.pic);
		activity.getEngineLock().lock();
		cardLayer.sortChildren();
		activity.getEngineLock().unlock();
		// Create animation path
		final PathModifier.Path path = new PathModifier.Path(2);
		path.to(startX, startY);
		path.to(endX, endY);

		// Create and register modifiers
		final ParallelEntityModifier entityModifier = new ParallelEntityModifier(
				new ParallelEntityModifier(new PathModifier(0.35f, path, EaseExponentialInOut.getInstance()),
						new ScaleAtModifier(0.35f, cardScale, 1f, 0f, 0f, new NoOpListener())));

		card.pic.registerEntityModifier(entityModifier);
	}

	/**
	 * Sends each card of a finished trick towards the seat that took it: seat 1 downwards, the
	 * others upwards, shrinking as they go. Shadows are dropped at once, and each card's pic is
	 * disposed when its animation ends.
	 */
	public void moveCardsAway(final int player, final ArrayList<Card> cards) {
		final float endX = getAwayX(player);
		final float cardScale;
		final float endY;
		switch (player) {
		case 1 -> {
			cardScale = 1f;
			// 1380 is below the bottom of the 1080-high scene and -300 is a full card height above
			// the top, so the cards end out of view.
			endY = 1380f;
		}
		default -> {
			cardScale = 0.38f;
			endY = -300f;
		}
		}
		for (final Card card : cards) {

			// Remove shadow if exists
			if (card._shadow != null && card._shadow.hasParent()) {
				activity.getEngineLock().lock();
				card._shadow.detachSelf();
				if (!card._shadow.isDisposed()) card._shadow.dispose();
				activity.getEngineLock().unlock();
			}
			final PathModifier.Path path = new PathModifier.Path(2);
			path.to(card.pic.getX(), card.pic.getY());
			path.to(endX, endY);
			// The remove listener sits on the scale modifier, which runs the same 0.65 s as the
			// path, so disposal happens when the move ends.
			final ParallelEntityModifier entityModifier = new ParallelEntityModifier(
					new ParallelEntityModifier(new PathModifier(0.65f, path, EaseExponentialInOut.getInstance()),
							new ScaleAtModifier(0.65f, 1f, cardScale, 0.f, 0.f, new RemoveOnFinishListener())));

			card.pic.registerEntityModifier(entityModifier);
		}
	}

	/**
	 * Makes sure each card shown in pile v has a face and shadow sprite, then places them. Pile 0
	 * is skipped in both passes, and without redeal only the first three cards are handled.
	 * Sprites made in the first pass start stacked at one spot; the second pass moves them into
	 * rows.
	 */
	public void layoutCards(final int v, boolean redeal) {
		if (v == 0 && !redeal) redeal = true;
		final ArrayList<Card> cards;
		cards = v == 1 ? activity.getGameBoard().sortedSeat1() : activity.getGameBoard().getPile(v);
		final int count = redeal ? activity.getGameBoard().getPile(v).size() : 3;
		final float baseY;
		if (v == 1)
			baseY = getTableTop();
		else
			baseY = getOpponentRowY();
		int i = 0, c = 0;
		for (final Card _c : cards) {
			c++;
			// Reduces to: redeal, or one of the first three cards.
			if (redeal | (!redeal && c <= 3))
				switch (v) {
				case 0 -> {

				}
				case 1 -> {
					float spacing = 176f;
					final float space = 1920f - activity.getResolutionPolicy().getOffsetX() - 150;
					if (redeal || count * 176f > space) spacing = space / count - 10f;
					final float startX = 960f - count * (spacing / 2f) - (196f - spacing) / 2f;
					// Only missing or detached sprites are created, so cards already on the layer
					// keep their sprites and are only moved below.
					if (_c._shadow == null || !_c._shadow.hasParent()) {
						_c._shadow = createCardSprite(startX - 2f, baseY, 38, 0, 3);
						assert(_c._shadow != null);
						cardLayer.attachChild(_c._shadow);
						_c._shadow.setZIndex(0);
					}
					if (_c.pic == null || !_c.pic.hasParent()) {
						_c.pic = createCardSprite(startX, baseY, _c.num, _c.type, 3);
						assert(_c.pic != null);
						_c._shadow.setZIndex(0);
						cardLayer.attachChild(_c.pic);
					}
				}
				case 2, 3, 4 -> {

					if (_c._shadow == null || !_c._shadow.hasParent()) {
						_c._shadow = createCardSprite(845f, baseY, 38, 0, 1);
						assert(_c._shadow != null);
						_c._shadow.setZIndex(0);
						cardLayer.attachChild(_c._shadow);
					}
					// The first opponent card's shadow is hidden, the same rule dealCards follows
					// by not creating it.
					if (c == 1)
						_c._shadow.setAlpha(0f);
					else
						_c._shadow.setAlpha(1f);
					if (_c.pic == null || !_c.pic.hasParent()) {
						_c.pic = createCardSprite(845f + 17f, baseY, 37, _c.type, 1);
						assert(_c.pic != null);
						_c.pic.setZIndex(0);
						cardLayer.attachChild(_c.pic);
					}
				}
				}
			i++;
		}
		activity.getEngineLock().lock();
		cardLayer.sortChildren(false);
		activity.getEngineLock().unlock();
		i = 0;
		int t = 0, n = 0, lt = 0, colorChanges = 0;
		// Counts the suit changes in the sorted bottom hand; with suits A, A, B, B, C there are
		// two changes, giving a total gap of 110 on redeal.
		if (v == 1) {
			for (final Card c2 : cards) {
				if (t == 0) t = c2.num;
				if (lt == 0) lt = c2.type;
				if (lt != c2.type) {
					lt = c2.type;
					colorChanges++;
				}
			}
		}
		// gap between two different suit cards
		float colorGap = redeal ? 55f * colorChanges : 0;
		float baseX, spacing, totalWidth, offset = 0f;
		c = 0;
		lt = 0;
		for (final Card _c : cards) {
			c++;
			if (redeal | (!redeal & c <= 3))
				switch (v) {
				case 0 -> {

				}
				case 1 -> {
					totalWidth = 1920f - activity.getResolutionPolicy().getOffsetX() - 150;
					n = n == 0 ? _c.num : n;
					lt = lt == 0 ? _c.type : lt;
					// dynamic gaps
					if (lt != _c.type && redeal) {
						// Each suit change pushes this card and every later one 55 further right.
						lt = _c.type;
						offset = offset + 55f;
					}
					// With offsetX 0, totalWidth is 1770. Eight cards need 8 * 211 = 1688 and keep
					// spacing 156; nine need 1899, so spacing drops to 1770 / 9 - 10, about 186.7,
					// and all suit gaps are dropped.
					if (count * (55f + 156f) > totalWidth) {
						spacing = totalWidth / count - 10f;
						colorGap = 0f;
						offset = 0f;
						baseX = 960f - count * (spacing / 2f) - (196f - spacing) / 2f - colorGap / 2f;
					} else {
						spacing = 156f;
						// With eight cards and one suit change: 960 - 624 - 20 - 27.5 = 288.5.
						// Half the total gap is taken off the start so the gapped row stays
						// centred.
						baseX = 960f - count * (spacing / 2f) - (196f - spacing) / 2f - colorGap / 2f;
					}
					baseX = baseX + offset;
					_c._shadow.setPosition(baseX - 10f + i * spacing, baseY);
					// Rising z by position makes each card draw over the one to its left.
					_c._shadow.setZIndex(i + 10);
					_c.pic.setPosition(baseX + i * spacing, baseY);
					_c.pic.setZIndex(i + 10);
				}
				case 2, 3, 4 -> {
					spacing = 40f;
					totalWidth = 1920f - activity.getResolutionPolicy().getOffsetX();
					totalWidth = totalWidth / 3f - 150f;
					// Same spacing rule as dealCards: 40 apart unless the row would overflow its
					// third of the width.
					if (count * 40f > totalWidth) spacing = totalWidth / count;
					baseX = computeStartX(v, spacing, redeal);
					_c._shadow.setPosition(baseX - 17f + i * spacing, baseY);
					_c._shadow.setZIndex(i + 10);
					if (i == 0)
						_c._shadow.setAlpha(0f);
					else
						_c._shadow.setAlpha(1f);
					_c.pic.setZIndex(i + 10);
					_c.pic.setPosition(baseX + i * spacing, baseY);
				}
				}
			i++;
		}
		activity.getEngineLock().lock();
		// Applies the new z values under the engine lock so the scene is not drawn halfway through
		// the change.
		cardLayer.sortChildren(true);
		tableScene.sortChildren(true);
		activity.getEngineLock().unlock();
	}

	public void showScene(final Scene scene) {
		activity.getEngine().setScene(scene);
	}

	/**
	 * Each seat is redealt with the same forceRedeal flag; pile 0 is always drawn in full by
	 * dealCards.
	 */
	public void redealAll(final boolean forceRedeal) {
		activity.getEngineLock().lock();
		// Detaches everything, trump sprite included, before redealing seats 0 to 4.
		cardLayer.detachChildren();
		activity.getEngineLock().unlock();
		for (int v = 0; v <= 4; v++)
			dealCards(v, forceRedeal);
	}

	/**
	 * Must run once before buildUi, which uses the fonts, background region and tiles loaded here.
	 */
	public void loadResources() {
		BitmapTextureAtlas fontAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Font 1 (55 px) and font 2 (100 px) each get their own 512 by 512 atlas; getFont maps 1
		// and 2 to them.
		smallFont = FontFactory.createFromAsset(activity.getFontManager(), fontAtlas, activity.getAssets(), "ropa.ttf", 55, true, -1);
		smallFont.load();
		fontAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		largeFont = FontFactory.createFromAsset(activity.getFontManager(), fontAtlas, activity.getAssets(), "aeromatics.ttf", 100, true, -1);
		largeFont.load();

		deckAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 1764, 1200, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final BitmapTextureAtlas bkgAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 1920, 1080, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		bkgAtlas.addEmptyTextureAtlasSource(0, 0, 1920, 1080);
		backgroundRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bkgAtlas, activity, "green-cover.jpg", 0, 0);
		bkgAtlas.load();
		final BitmapTextureAtlas greyAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 1920, 1080, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		greyAtlas.addEmptyTextureAtlasSource(0, 0, 1920, 1080);
		TextureRegion greyRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(greyAtlas, activity, "grey-cover.jpg", 0, 0);
		greyAtlas.load();
		greyCoverSprite = new Sprite(0, 0, greyRegion, activity.getVertexBufferObjectManager());
		try {
			// The pack's own asset folder is given to the loader here, separate from the factory
			// base path set in the constructor.
			texturePack = new TexturePackLoader(activity.getTextureManager(), "graphics/").loadFromAsset(activity.getAssets(), "GraphicsMap.xml");
		} catch (final TexturePackParseException e) {}
		texturePack.loadTexture();
		final TexturePackTextureRegionLibrary regionLibrary = texturePack.getTexturePackTextureRegionLibrary();
		// Each tile index is the value of its public int field of GraphicsMap, whatever order
		// reflection returns the fields in. That value is used by every tileRegions.get index.
		final Field[] imageFields = GraphicsMap.class.getFields();
		// The list is sized to the number of public GraphicsMap fields, so each id must lie
		// between 0 and that count minus 1, or set throws.
		tileRegions.addAll(Collections.nCopies(imageFields.length, null));
		for (final Field f : imageFields)
			try {
				final int id = f.getInt(null);
				tileRegions.set(id, regionLibrary.get(id));
			} catch (final IllegalAccessException e) {
				e.printStackTrace();
			}
		/** Card Backs **/
		cardShadowRegion = regionLibrary.get(GraphicsMap.CARD_SHADOW_ID);
		backRegions.add(regionLibrary.get(GraphicsMap.BACK1_ID));
		fullBackRegions.add(regionLibrary.get(GraphicsMap.BACK1_FULL_ID));
		// Comes after the shadow and the first back regions are stored, because loadDeck appends
		// them at indices 36 to 38.
		loadDeck(1);
		mainMenu = new MainMenuScene(activity);
		getMainMenuScene().attachChild(mainMenu);
		getMainMenuScene().setOnSceneTouchListener(mainMenu);
		preferencesMenu = new PreferencesMenu(activity);
		getSettingsScene().attachChild(preferencesMenu);
		settingsScene.setOnSceneTouchListener(preferencesMenu);
		// Full-scene backdrop drawn first, so the trial scene's dialogs sit on top of it.
		final Rectangle bottomShade = new Rectangle(0, 0, 1920f, 1080f, activity.getVertexBufferObjectManager());
		bottomShade.setColor(0.23137254901960785f, 0.25882352941176473f, 0.2980392156862745f);
		getTrialScene().attachChild(bottomShade);
		bottomPanel = new TrialDialog(activity);
		getTrialScene().attachChild(bottomPanel);
		trialScene.setOnSceneTouchListener(bottomPanel);
		rulesPanel = new PurchaseDialog(activity);
		getTrialScene().attachChild(rulesPanel);
		headerPanel = new MessageDialog2(activity);
		getTrialScene().attachChild(headerPanel);
	}

	/**
	 * Replaces the trump suit icon next to the status text. It reads statusText's position, so it
	 * needs buildUi first and must be called again after refreshStatus moves the text.
	 */
	public void showTrump(final int trump) {
		int tile = 0;
		// Any trump outside 1..4 falls back to tile 0.
		switch (trump) {
		case 1 -> tile = GraphicsMap.TYPE_DIAMONDS_ID;
		case 2 -> tile = GraphicsMap.TYPE_CLUBS_ID;
		case 3 -> tile = GraphicsMap.TYPE_HEARTS_ID;
		case 4 -> tile = GraphicsMap.TYPE_SPADES_ID;
		default -> {
		}
		}
		// Remove existing trump sprite if present
		if (trumpSprite != null && trumpSprite.hasParent()) {
			activity.getEngineLock().lock();
			trumpSprite.detachSelf();
			activity.getEngineLock().unlock();
		}
		trumpSprite = createTileSprite(0, 0, tile);
		trumpSprite.setScale(0.6f);
		// Position it to the left of the status text
		trumpSprite.setPosition(statusText.getX() - trumpSprite.getWidthScaled() - 20f,
				statusText.getY() - (trumpSprite.getHeightScaled() / 2f) + 8f);
		// Attached to cardLayer, so clearTable, clearAllCards and redealAll also remove it.
		cardLayer.attachChild(trumpSprite);
	}

	public ITextureRegion getTileRegion(final int index) {
		return tileRegions.get(index);
	}

	/**
	 * Empties the card layer (trump included), blanks the status line and hides the bank sprite.
	 */
	public void clearTable() {
		activity.getEngineLock().lock();
		cardLayer.detachChildren();
		activity.getEngineLock().unlock();
		statusText.setText("");
		bankSprite.setVisible(false);
		getTableScene().sortChildren();
	}

	public Sprite createMenuButtonSprite(final int part) {
		// Menu button tiles start at tile index 8.
		return new Sprite(0, 0, tileRegions.get(part + GraphicsMap.BTN_MENU_S1_P1_ID), activity.getVertexBufferObjectManager());
	}

	/**
	 * Rebuilds the table scene from scratch: background, bank and score, card layer, status text,
	 * seat panels, dialogs, game-type tiles and help button. Call it after loadResources.
	 */
	public void buildUi() {
		activity.getEngineLock().lock();
		tableScene.detachChildren();
		activity.getEngineLock().unlock();
		final Sprite background = createBackground();
		tableScene.attachChild(background);
		bankSprite = createTileSprite(activity.getResolutionPolicy().getOffsetX() + 50, getCardBaseY(), GraphicsMap.BANK_ID);
		tableScene.attachChild(bankSprite);
		// A Text can hold no more characters than its first string, so the four spaces limit the
		// points count to four characters.
		scoreText = new Text(0, 0, getFont(1), "    ", activity.getVertexBufferObjectManager());
		scoreText.setColor(0.15686275f, 0.15686275f, 0.15686275f);
		bankSprite.attachChild(scoreText);
		// transparent layer holding the card sprites
		cardLayer = new Rectangle(0, 0, 1920f, 1080f, activity.getVertexBufferObjectManager());
		cardLayer.setColor(0f, 0f, 0f, 0f);
		// z 100 keeps every card above the background and bank sprite once the scene is sorted.
		cardLayer.setZIndex(100);
		tableScene.attachChild(cardLayer);
		// The long blank string sets how many characters the status line can show later.
		statusText = new Text(0, activity.getScenes().getTableTop() - 110f, getFont(1), "                                                                                  ",
				activity.getVertexBufferObjectManager());
		statusText.setScale(0.8f);
		tableScene.attachChild(statusText);
		seatPanels.clear();
		// Panels are made for seats 1 to 4 and stored at index seat - 1, the order selectSeat and
		// refreshScores rely on.
		for (int v = 1; v < 5; v++) {
			final MessageBanner bn = new MessageBanner(activity, v, activity.getGameVars().getPlayerName(v, activity), "0", "0");
			seatPanels.add(bn);
			tableScene.attachChild(bn);
		}
		trumpDialog = new TrumpDialog(activity);
		getTableScene().attachChild(trumpDialog);
		// prepare the round-over dialog
		roundOverDialog = new RoundOverDialog(activity);
		getTableScene().attachChild(roundOverDialog);
		gameListDialog = new GameListDialog(activity);
		getTableScene().attachChild(gameListDialog);
		// prepare the game-over dialog
		gameOverDialog = new GameOverDialog(activity);
		getTableScene().attachChild(gameOverDialog);
		bankSprite.setVisible(false);
		indicators.clear();
		// Index 0, 1 and 2 hold game types 1, 2 and 3, each placed 20 below the bank sprite and
		// sized to it.
		for (int l = 0; l < 3; l++) {
			int tile = GraphicsMap.GAME_TYPE_1_ID;
			switch (l) {
			case 1 -> tile = GraphicsMap.GAME_TYPE_2_ID;
			case 2 -> tile = GraphicsMap.GAME_TYPE_3_ID;
			}
			indicators.add(activity.getScenes().createTileSprite(bankSprite.getX(), bankSprite.getY() + bankSprite.getHeight() + 20f, tile));
			indicators.get(l).setWidth(bankSprite.getWidth());
			indicators.get(l).setHeight(bankSprite.getHeight());
			tableScene.attachChild(indicators.get(l));
		}
		// The stored "game_type" preference, default 0, picks the visible tile.
		showIndicator(activity.getGameVars().getIntPref("game_type", 0));
		// 170 in from the right edge of the visible area, level with the bank sprite.
		helpButton = new PressButton(1920f - activity.getResolutionPolicy().getOffsetX() - 170f, bankSprite.getY(), activity);
		helpButton.attachChild(createTileSprite(helpButton.getWidth() / 2f - 25f, helpButton.getHeight() / 2f - 50, GraphicsMap.ICON_HELP_ID));
		getTableScene().attachChild(helpButton);
		// Initialize the help dialog
		helpDialog = new HelpDialog(activity);
		getTableScene().attachChild(helpDialog);
		// Initialize the rate dialog
		rateDialog = new RateDialog(activity);
		getTableScene().attachChild(rateDialog);
		getTableScene().sortChildren();
	}

	/**
	 * Any type other than 1 or 2 returns null.
	 */
	public Font getFont(final int type) {
		return type == 1 ? smallFont : type == 2 ? largeFont : null;
	}

	/**
	 * Writes each seat's round and game score into its panel and the points count into the bank
	 * sprite.
	 */
	public void refreshScores() {
		int roundScore;
		for (int v = 0; v < 4; v++) {
			roundScore = activity.getGameVars().getState().scoreRound[v];
			int gameScore = activity.getGameVars().getState().scoreGame[v];
			if (activity.getGameVars().useRuntimeVars) {
				// When seats are rotated, on-screen panel v shows the stats of the seat mapped by
				// playerForSeat(v + 1), which is 1-based.
				roundScore = activity.getGameVars().getState().scoreRound[activity.getMultiplayerClient().playerForSeat(v + 1) - 1];
				gameScore = activity.getGameVars().getState().scoreGame[activity.getMultiplayerClient().playerForSeat(v + 1) - 1];
			}
			seatPanels.get(v).setTexts(activity.getGameVars().getPlayerName(v + 1, activity), String.valueOf(roundScore), String.valueOf(gameScore));
		}
		scoreText.setText(String.valueOf(activity.getGameVars().getState().pointsCount));
		scoreText.setScale(0.9f);
		// Centres the text in the bank sprite using its unscaled size, measured after setText.
		scoreText.setPosition(bankSprite.getWidth() / 2f - scoreText.getWidth() / 2f, (bankSprite.getHeight() / 2f) - (scoreText.getHeight() / 2f));
	}

	/**
	 * Recreates the status Text on each call and shows the current game's name right-aligned;
	 * errors while disposing the old text are ignored.
	 */
	public void refreshStatus() {
		statusText.detachSelf();
		try {
			if (!statusText.isDisposed()) statusText.dispose();
		} catch (final Exception e) {}
		statusText = new Text(0, activity.getScenes().getTableTop() - 110f, getFont(1), "                                                                                  ",
				activity.getVertexBufferObjectManager());
		statusText.setScale(0.8f);
		tableScene.attachChild(statusText);
		statusText.setText(activity.getGameVars().getCurrentGameName());
		// Right-align the scaled text
		float rightMargin = 1920f - activity.getResolutionPolicy().getOffsetX() - 50f;
		// Scaling shrinks the text around its middle, so its visible left edge is x + (width -
		// scaled) / 2. With width 500, scale 0.8 and margin 1870, x = 1870 - 400 - 50 = 1420, and
		// the text shows from 1470 to 1870.
		float xPos = rightMargin - statusText.getWidthScaled() - ((statusText.getWidth() - statusText.getWidthScaled()) / 2f);
		statusText.setX(xPos);
	}

	/**
	 * Clears the dimmed flag on every panel, then sets it on seat's panel; for seats 1 to 4 the
	 * panel is at seat - 1, and 0 or below leaves none set.
	 */
	public void selectSeat(final int seat) {
		for (final MessageBanner bn : seatPanels)
			bn.setDimmed(false);
		if (seat > 0) seatPanels.get(seat - 1).setDimmed(true);
	}

	/**
	 * Disposes the sprites of piles 0 to 4 first, then detaches whatever is still on the layer,
	 * such as the trump sprite or moving table cards.
	 */
	public void clearAllCards() {
		for (int v = 0; v <= 4; v++)
			removeCards(v);
		activity.getEngineLock().lock();
		cardLayer.detachChildren();
		activity.getEngineLock().unlock();
	}

	/**
	 * Puts a 300-high card 10 above the bottom of the visible area: with offsetY 0 the row starts
	 * at 770.
	 */
	public float getTableTop() {
		return 1080f - activity.getResolutionPolicy().getOffsetY() - 300 - 10;
	}

	/**
	 * 30 below the top of the visible area.
	 */
	public float getOpponentRowY() {
		return activity.getResolutionPolicy().getOffsetY() + 30;
	}

	/**
	 * Updates only the names; the scores are set by refreshScores.
	 */
	public void refreshSeatPanels() {
		for (int v = 0; v < seatPanels.size(); v++)
			seatPanels.get(v).setText(activity.getGameVars().getPlayerName(v + 1, activity));
	}

	/**
	 * Stops and disposes the card sprites of piles 1 to 4; pile 0 is not touched. Modifiers are
	 * cleared first, so the RemoveOnFinishListener of an interrupted moveCardsAway never runs.
	 */
	public void clearAnimations() {
		// Clear cards sprites
		for (int i = 1; i <= 4; i++)
			for (final Card c : activity.getGameBoard().getPile(i)) {
				if (c.pic != null) {
					c.pic.clearEntityModifiers();
					c.pic.clearUpdateHandlers();
					c.pic.detachSelf();
					if (!c.pic.isDisposed()) c.pic.dispose();
				}
				if (c._shadow != null) {
					c._shadow.clearEntityModifiers();
					c._shadow.clearUpdateHandlers();
					c._shadow.detachSelf();
					if (!c._shadow.isDisposed()) c._shadow.dispose();
				}
			}
		if (cardLayer != null) {
			cardLayer.clearEntityModifiers();
			cardLayer.clearUpdateHandlers();
		}
	}

	/**
	 * Listener for moveCardToTable: both callbacks do nothing, so the card stays where the path
	 * ends.
	 */
	private class NoOpListener implements IEntityModifier.IEntityModifierListener {
		@Override
		public void onModifierFinished(final IModifier<IEntity> entityModifier, final IEntity entity) {
			handleFinish(entityModifier, entity);
		}

		@Override
		public void onModifierStarted(final IModifier<IEntity> entityModifier, final IEntity entity) {
			handleStart(entityModifier, entity);
		}

		public void handleFinish(final IModifier<IEntity> entityModifier, final IEntity entity) {
			// No operation
		}

		public void handleStart(final IModifier<IEntity> entityModifier, final IEntity entity) {
			// No operation
		}
	}

	/**
	 * Listener for moveCardsAway: when the modifier ends, the card it moved leaves the scene and
	 * is disposed.
	 */
	private class RemoveOnFinishListener implements IEntityModifier.IEntityModifierListener {
		@Override
		public void onModifierFinished(final IModifier<IEntity> entityModifier, final IEntity entity) {
			removeEntity(entityModifier, entity);
		}

		@Override
		public void onModifierStarted(final IModifier<IEntity> entityModifier, final IEntity entity) {
			handleStart(entityModifier, entity);
		}

		public void handleStart(final IModifier<IEntity> entityModifier, final IEntity entity) {
			// No operation
		}

		public void removeEntity(final IModifier<IEntity> entityModifier, final IEntity entity) {
			entity.detachSelf();
			if (!entity.isDisposed()) entity.dispose();
		}
	}

	public Scene getSplashScene() {
		return splashScene;
	}

	public Sprite getLogoSprite() {
		return logoSprite;
	}

	/**
	 * Shares logoRegion with the logo sprite, so loadLogo must run first.
	 */
	public Sprite createLogoSprite() {
		return new Sprite(0, 0, logoRegion, activity.getVertexBufferObjectManager());
	}

	public Scene getTableScene() {
		return tableScene;
	}

	public Scene getMainMenuScene() {
		return mainMenuScene;
	}

	public Scene getSettingsScene() {
		return settingsScene;
	}

	public Scene getTrialScene() {
		return trialScene;
	}

	public Sprite getGreyCoverSprite() {
		return greyCoverSprite;
	}

	public MainMenuScene getMainMenu() {
		return mainMenu;
	}

	public TrumpDialog getTrumpDialog() {
		return trumpDialog;
	}

	public GameOverDialog getGameOverDialog() {
		return gameOverDialog;
	}

	public RoundOverDialog getRoundOverDialog() {
		return roundOverDialog;
	}

	public GameListDialog getGameListDialog() {
		return gameListDialog;
	}

	public PreferencesMenu getPreferencesMenu() {
		return preferencesMenu;
	}

	public MessageDialog2 getHeaderPanel() {
		return headerPanel;
	}
}
