/*
 * An on-screen touch keyboard that edits a string and hands it back through a tagged callback.
 * show() saves the settings scene's touch listener and the input state, installs this dialog as
 * the listener, loads the starting text, turns shift on and picks the Cyrillic or Latin panel from
 * the device locale. onSceneTouchEvent only highlights the key under the finger on down and move,
 * and changes the text on up; ok calls hide(), which restores the saved listener and state, and
 * then dispatches callbackTag and callbackValue, after which the caller can read getText(). Two
 * repeating timers blink the cursor and, while backspaceStartTime is set, keep deleting
 * characters. show() must run before any touch, because inputText is only set there.
 */
package ru.rh1.king.media.dialog;

import java.util.ArrayList;
import java.util.Locale;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;
import ru.rh1.king.media.hud.LetterKey;

/**
 * The dialog that lets you enter text input with touch.
 * The virtual keyboard has three modes: digits, cyrillic and english.
 * You can switch it by pressing the language key.
 * The backspace key rapidly repeats the action if you hold it.
 * You can toggle case by pressing the shift key.
 */
public class KeyboardDialog extends BaseDialog implements IOnSceneTouchListener {
	
	/** Label showing the input text */
	private final Text inputLabel;
	/** The input text */
	private String inputText;
	
	/** The caller scene listener, restored when the dialog is hidden */
	private IOnSceneTouchListener savedTouchListener;
	/** The caller input state, restored when the dialog is hidden */
	private int savedInputState;
	
	/** The callback tag */
	private String callbackTag;
	
	/** The callback value */
	private int callbackValue;
	
	/** The maximum length of the input field */
	private int maxLength;

	/** The cyrillic keys. */
	private final ArrayList<LetterKey> cyrillicKeys = new ArrayList<LetterKey>();
	
	/** The latin keys. */
	private final ArrayList<LetterKey> latinKeys = new ArrayList<LetterKey>(); 
	
	/** The digit keys. */
	private final ArrayList<LetterKey> digitKeys = new ArrayList<LetterKey>();
	
	/** Concrete panels that hold keys */
	private final Rectangle digitsPanel, cyrillicPanel, latinPanel; 
	
	/** Extra buttons for cyrillic mode */
	private final LetterKey cyrillicShiftKey, cyrillicBackspaceKey, cyrillicSpaceKey;
	
	/** Extra buttons for latin mode */
	private final LetterKey latinShiftKey, latinBackspaceKey, latinSpaceKey;

	/** Extra buttons */
	private final LetterKey languageKey, okKey;
	
	/** Shift on ? */
	private boolean shiftOn = false;
	
	/** Language code */
	private String languageCode = "ru";
	
	/** The cursor. */
	private final Rectangle cursor;
	
	/** Activity reference */
	private final MainActivity activity;
	
	/** The backspace start time. */
	private long backspaceStartTime;
	
	/**
	 * Sets the case of the letter keys.
	 *
	 * @param upperCase true for upper case
	 * @see LetterKey
	 */
	private void setLetterKeysUpperCase(boolean upperCase) {
		// Only the two letter lists change case; digit keys are not touched, and shiftOn is not
		// updated here, so callers keep it in step themselves.
		for (LetterKey key: cyrillicKeys) 
			key.changeCase(upperCase);
		for (LetterKey key: latinKeys)
			key.changeCase(upperCase);
	}
	
	/**
	 * Release all keys. 
	 * @see LetterKey
	 */
	private void releaseAllKeys() {
		// Clears the highlight on every key, including the extra keys of hidden panels, so
		// switching panels never leaves a stale selection.
		for (LetterKey key: cyrillicKeys) key.setSelected(false);
		for (LetterKey key: latinKeys) key.setSelected(false);
		for (LetterKey key: digitKeys) key.setSelected(false);
		
		cyrillicShiftKey.setSelected(false);
		cyrillicBackspaceKey.setSelected(false);
		cyrillicSpaceKey.setSelected(false);
		
		latinShiftKey.setSelected(false);
		latinBackspaceKey.setSelected(false);
		latinSpaceKey.setSelected(false);
		
		languageKey.setSelected(false);
		okKey.setSelected(false);
	}
	
	/**
	 * Toggle shift key 
	 */
	private void toggleShift() {
		// Applies the new case to both alphabets, so switching language keeps the same shift state
		// on screen.
		shiftOn = !shiftOn;
		
		for (LetterKey key: cyrillicKeys) key.changeCase(shiftOn);
		for (LetterKey key: latinKeys) key.changeCase(shiftOn);  
	}
	
	/**
	 * Instantiates a new keyboard dialog.
	 *
	 * @param mainActivity the main activity
	 * @see BaseDialog
	 */
	public KeyboardDialog(MainActivity mainActivity) {
		// The panel is 1600 by 800; all the hard-coded key positions below are laid out for that
		// width.
		super(1600, 800, mainActivity.getString(R.string.keyboard), false, true, true, mainActivity);
		activity = mainActivity;
		
        setVisible(false);
        
		// The input box is inset 19 px on each side, so it is 1562 wide and 110 tall.
		Rectangle rectangle = new Rectangle(19, 55, getPanelWidth() - (2 * 19), 110, activity.getVertexBufferObjectManager());
		rectangle.setColor(100 / 255.0f, 100 / 255.0f, 100 / 255.0f);
		getPanel().attachChild(rectangle);

		// AndEngine sizes a Text's character buffer from its initial string, so this long run of
		// spaces sets how many characters setText can later display.
		inputLabel = new Text(23, 23, activity.getScenes().getFont(1), "                                                                                                                                                                                              ", activity.getVertexBufferObjectManager());
		rectangle.attachChild(inputLabel);
		
		// The 32 Cyrillic letters fill rows of 12, 11 and 9 keys, the 26 Latin letters rows of 10,
		// 9 and 7, and the 20 digits and symbols two rows of 10, matching the loop bounds below.
		String[] cyrillicLetters = { "й", "ц", "у", "к", "е", "н", "г", "ш", "щ", "з", "х", "ъ", "ф", "ы", "в", "а", "п", "р", "о", "л", "д", "ж", "э", "я",  "ч", "с", "м", "и", "т", "ь", "б", "ю" }; 
		String[] latinLetters = { "q", "w", "e", "r", "t", "y", "u", "i", "o", "p", "a", "s", "d", "f", "g", "h", "j", "k", "l", "z", "x", "c", "v", "b", "n", "m" };
		String[] digitLetters = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", ".", ",", "-", "_", "\"", "\'", "$", "#", "?", "!" };
	
		int i = 0;
		// Each mode panel starts at y 265 inside the dialog and is fully transparent, so only its
		// keys are drawn.
		digitsPanel = new Rectangle(0, 265, getPanelWidth(), 750, activity.getVertexBufferObjectManager());
		digitsPanel.setAlpha(0);
		digitsPanel.setVisible(false);
		getPanel().attachChild(digitsPanel);
		
		for (i = 0; i < 10 ; i++) {
			// Keys are spaced 126 px apart; for example the tenth digit (i = 9) lands at 149 +
			// 1134 = 1283.
			LetterKey key = new LetterKey(149 + 126 * i, 0, digitLetters[i], activity); 
			digitKeys.add(key);
			digitsPanel.attachChild(key);
		}
		for (i = 10; i < 20 ; i++) {
			LetterKey key = new LetterKey(149 + 126 * (i - 10), 128, digitLetters[i], activity); 
			digitKeys.add(key);
			digitsPanel.attachChild(key);
		}
		digitsPanel.setVisible(false);
		
		cyrillicPanel = new Rectangle(0, 265, getPanelWidth(), 750, activity.getVertexBufferObjectManager());
		cyrillicPanel.setAlpha(0);
		cyrillicPanel.setVisible(false);
		getPanel().attachChild(cyrillicPanel);

		// create keys
		for (i = 0; i < 12 ; i++) {
			// The first Cyrillic row starts at x 19, and its twelfth key sits at 19 + 126 * 11 =
			// 1405.
			LetterKey key = new LetterKey(19 + 126 * i, 0, cyrillicLetters[i], activity); 
			cyrillicKeys.add(key);
			cyrillicPanel.attachChild(key);
		}
		for (i = 12; i < 23 ; i++) {
			LetterKey key = new LetterKey(83 + 126 * (i - 12), 128, cyrillicLetters[i], activity); 
			cyrillicKeys.add(key);
			cyrillicPanel.attachChild(key);
		}
		for (i = 23; i < 32 ; i++) {
			// The third row starts at x 210 and y 253, which leaves room for shift on its left and
			// backspace on its right.
			LetterKey key = new LetterKey(210 + 126 * (i - 23), 253, cyrillicLetters[i], activity); 
			cyrillicKeys.add(key);
			cyrillicPanel.attachChild(key);
		}
		
		cyrillicShiftKey = new LetterKey(34, 253, "]", activity);
		cyrillicPanel.attachChild(cyrillicShiftKey);
		
		// With a 1600 wide panel this gives 1600 - 189 - 4 = 1407.
		cyrillicBackspaceKey = new LetterKey(getPanelWidth() - 126 * 1.5f - 4, 253, "<", activity);
		cyrillicPanel.attachChild(cyrillicBackspaceKey);
		
		cyrillicSpaceKey = new LetterKey(0, 384, " ", activity);
		// The key's width is only known after it is constructed, so the space key is centred
		// afterwards.
		cyrillicSpaceKey.setX((getPanelWidth() / 2.0f) - (cyrillicSpaceKey.getWidth() / 2.0f));
		cyrillicPanel.attachChild(cyrillicSpaceKey);
		
		// latin
		latinPanel = new Rectangle(0, 265, getPanelWidth(), 750, activity.getVertexBufferObjectManager());
		latinPanel.setAlpha(0);
		latinPanel.setVisible(false);
		getPanel().attachChild(latinPanel);
		
		for (i = 0; i < 10 ; i++) {
			LetterKey key = new LetterKey(149 + 126 * i, 0, latinLetters[i], activity); 
			latinKeys.add(key);
			latinPanel.attachChild(key);
		}
		for (i = 10; i < 19 ; i++) {
			// The three Latin rows start at x 149, 215 and 341, so each row is indented further
			// than the one above it.
			LetterKey key = new LetterKey(215 + 126 * (i - 10), 128, latinLetters[i], activity); 
			latinKeys.add(key);
			latinPanel.attachChild(key);
		}
		for (i = 19; i < 26 ; i++) {
			LetterKey key = new LetterKey(341 + 126 * (i - 19), 253, latinLetters[i], activity); 
			latinKeys.add(key);
			latinPanel.attachChild(key);
		}
		
		latinShiftKey = new LetterKey(165, 253, "]", activity);
		latinPanel.attachChild(latinShiftKey);
		
		latinBackspaceKey = new LetterKey(1224, 253, "<", activity);
		latinPanel.attachChild(latinBackspaceKey);
		
		latinSpaceKey = new LetterKey(0, 384, " ", activity);
		latinSpaceKey.setX((getPanelWidth() / 2.0f) - (latinSpaceKey.getWidth() / 2.0f));
		latinPanel.attachChild(latinSpaceKey);
		
		// Cyrillic is the initial mode; show() chooses the mode again from the locale each time it
		// opens.
		cyrillicPanel.setVisible(true);
		
		// The language key's label is the mode code itself: "ru", "en" or "#$".
		languageKey = new LetterKey(35, 649, languageCode, activity);
		getPanel().attachChild(languageKey);
		
		// The ok key is placed at x 1451 and widened to 190 px.
		okKey = new LetterKey(getPanelWidth() - 149, 649, "ok", activity);
		okKey.setWidth(190);
		getPanel().attachChild(okKey);

		// The cursor uses the same 23 px inset as the label, which makes it 110 - 46 = 64 px tall.
		cursor = new Rectangle(23, 23, 20, rectangle.getHeight() - (2 * 23) , activity.getVertexBufferObjectManager());
		cursor.setColor(150 / 255.0f, 150 / 255.0f, 150 / 255.0f);
		rectangle.attachChild(cursor);
		
		// Toggles cursor visibility every 0.5 s for as long as the dialog is updated.
		registerUpdateHandler(new TimerHandler(0.5f, true, new ITimerCallback() {
			public void onTimePassed(final TimerHandler pTimerHandler) {
				cursor.setVisible(!cursor.isVisible());
			}
		}));
		
		// Polls every 0.1 s; once backspace has been held for more than 500 ms this deletes about
		// ten characters per second.
		registerUpdateHandler(new TimerHandler(0.1f, true, new ITimerCallback() {
			public void onTimePassed(final TimerHandler pTimerHandler) {
				repeatBackspace();
			}
		}));
	}
	
	
	/**
	 * Repeat backspace.
	 */
	private void repeatBackspace() {
		// Zero means backspace is not held. For example, a press at time t starts deleting on the
		// first tick after t + 500 ms.
		if ((backspaceStartTime != 0) && (System.currentTimeMillis() - backspaceStartTime > 500)) {
			// Empty text stays empty, but the label and cursor are still refreshed.
			if (inputText.length() > 0) inputText = inputText.substring(0, inputText.length() - 1);
			inputLabel.setText(inputText);
			// The cursor sits 10 px past the right edge of the label's text; every edit repeats
			// this placement.
			cursor.setX(inputLabel.getX() + inputLabel.getWidth() + 10.0f);
		}		
	}

	/**
	 * Hide the dialog
	 * 
	 * @see BaseDialog
	 */
	public void hide() {
		// Restores what show() captured. Without a prior show() these are the field defaults, so
		// the listener becomes null and the state 0.
		activity.getInput().setState(savedInputState);
		activity.getScenes().getSettingsScene().setOnSceneTouchListener(savedTouchListener);
		setVisible(false);
	}
	
	
	/** 
	 * Preparing dialog for show
	 *
	 * @param text Text to input
	 * @param maxLength Maximum length of the text
	 * @param callbackTag Callback tag on input
	 * @param value Callback value
	 */
	public void show(String text, int maxLength, String callbackTag, int value) {
		// The previous listener is saved before it is replaced. Calling show twice without hide
		// would save this dialog itself and later restore it.
		savedTouchListener = activity.getScenes().getSettingsScene().getOnSceneTouchListener();
		activity.getScenes().getSettingsScene().setOnSceneTouchListener(this);
		
		// Shift starts on, so the first letter typed is a capital; typing a letter turns it off
		// again.
		shiftOn = true;
		setLetterKeysUpperCase(shiftOn);
		
		// The starting text is not trimmed or checked against maxLength; an over-long text can
		// only shrink, because each append checks length + 1 > maxLength.
		this.inputText = text;
		inputLabel.setText(inputText);
		cursor.setX(inputLabel.getX() + inputLabel.getWidth() + 10.0f);
		
		// Only a "ru" locale selects Cyrillic; every other language opens the Latin panel.
		languageCode = Locale.getDefault().getLanguage().equals("ru") ? "ru" : "en";
		languageKey.setLabel(languageCode);

		cyrillicPanel.setVisible(languageCode.equals("ru"));
		latinPanel.setVisible(languageCode.equals("en"));
		// languageCode is only "ru" or "en" at this point, so this hides a digits panel left open
		// from an earlier session.
		digitsPanel.setVisible(languageCode.equals("#$"));
		
		this.callbackTag = callbackTag;
		this.callbackValue = value;
		this.maxLength = maxLength;
		
		// The caller's state is read before it is overwritten with 10, so hide() can put it back.
		savedInputState = activity.getInput().getState();
		activity.getInput().setState(10);
		
		setVisible(true);
	}
	
	/**
	 * Gets the text.
	 *
	 * @return the text
	 */
	public String getText() {
		// Leading and trailing spaces are dropped from the result, though inputText itself keeps
		// them.
		return inputText.trim();
	}

	/**
	 * Process touch events
	 * Based on touch coordinates find the appropriate key
	 * If you pressed the language key it cycles through modes (cyrillic, latin, digits) 
	 * If you pressed a letter key it is selected while held
	 * If shift is pressed toggle case (upper, lower)
	 * If backspace it removes the last letter from the input text
	 * If space it appends a space to the input
	 * If ok it hides itself and calls the appropriate callback
	 */
	@Override
	public boolean onSceneTouchEvent(Scene scene, TouchEvent event) {
		// Converts screen coordinates to panel-local ones by removing the panel position and the
		// resolution policy offset.
		float x = event.getX() - getPanel().getX() - activity.getResolutionPolicy().getOffsetX();
		float y = event.getY() - getPanel().getY() - activity.getResolutionPolicy().getOffsetY();

		if (event.isActionDown() || event.isActionMove()) {
			// Clears the old highlight first, so dragging leaves only the key now under the finger
			// selected. A held backspace keeps repeating only while the finger stays on it.
			releaseAllKeys();
			// Keeps the earlier start time, so a move that stays on backspace carries it forward
			// instead of restarting the 500 ms delay; any other key leaves the field at 0.
			final long backspaceHeldSince = backspaceStartTime;
			backspaceStartTime = 0;
			
			// The language and ok keys are children of the panel itself, so they are tested before
			// y is shifted.
			if ((x > languageKey.getX()) && 
				(y > languageKey.getY()) &&
				(x < languageKey.getX() + languageKey.getWidth() ) && 
				(y < languageKey.getY() + languageKey.getHeight() )) {
				languageKey.setSelected(true);
				if (event.isActionDown()) activity.getVibratorHelper().vibrate(50);
				return true;
			}

			if ((x > okKey.getX()) && 
				(y > okKey.getY()) &&
				(x < okKey.getX() + okKey.getWidth() ) && 
				(y < okKey.getY() + okKey.getHeight() )) {
				okKey.setSelected(true);
				if (event.isActionDown()) activity.getVibratorHelper().vibrate(50);
				return true;
			}
				
			if (cyrillicPanel.isVisible()) {
				// Subtracts 250 so y can be compared with key coordinates, which are relative to
				// the key panel. Exactly one panel is visible at a time, so only one block
				// subtracts.
				y = y - 250;
				// Letter keys are tested first; space, shift and backspace are only checked when
				// no letter matched.
				for (LetterKey key: cyrillicKeys) {
					if ((x > key.getX()) && 
						(y > key.getY()) &&
						(x < key.getX() + key.getWidth() ) && 
						(y < key.getY() + key.getHeight() )) {
						key.setSelected(true);
						if (event.isActionDown()) activity.getVibratorHelper().vibrate(50);
						return true;
					}

				}
				
				// space
				if ((x > cyrillicSpaceKey.getX()) && 
					(y > cyrillicSpaceKey.getY()) &&
					(x < cyrillicSpaceKey.getX() + cyrillicSpaceKey.getWidth() ) && 
					(y < cyrillicSpaceKey.getY() + cyrillicSpaceKey.getHeight() )) {
					cyrillicSpaceKey.setSelected(true);
					if (event.isActionDown()) activity.getVibratorHelper().vibrate(50);
					return true;
				}
				
				// shift
				if ((x > cyrillicShiftKey.getX()) && 
					(y > cyrillicShiftKey.getY()) &&
					(x < cyrillicShiftKey.getX() + cyrillicShiftKey.getWidth() ) && 
					(y < cyrillicShiftKey.getY() + cyrillicShiftKey.getHeight() )) {
					cyrillicShiftKey.setSelected(true);
					if (event.isActionDown()) activity.getVibratorHelper().vibrate(50);
					return true;
				}
				
				// backspace
				if ((x > cyrillicBackspaceKey.getX()) && 
					(y > cyrillicBackspaceKey.getY()) &&
					(x < cyrillicBackspaceKey.getX() + cyrillicBackspaceKey.getWidth() ) && 
					(y < cyrillicBackspaceKey.getY() + cyrillicBackspaceKey.getHeight() )) {
					// A fresh press records the current time; a move keeps the time of the
					// original press so repeating continues.
					backspaceStartTime = event.isActionDown() ? System.currentTimeMillis() : backspaceHeldSince;
					cyrillicBackspaceKey.setSelected(true);
					if (event.isActionDown()) activity.getVibratorHelper().vibrate(50);
					return true;
				}
			}
			
			if (latinPanel.isVisible()) {
				y = y - 250;

				for (LetterKey key: latinKeys) {
					if ((x > key.getX()) && 
						(y > key.getY()) &&
						(x < key.getX() + key.getWidth() ) && 
						(y < key.getY() + key.getHeight() )) {
						key.setSelected(true);
						if (event.isActionDown()) activity.getVibratorHelper().vibrate(50);
						return true;
					}

				}
				
				// space
				if ((x > latinSpaceKey.getX()) && 
					(y > latinSpaceKey.getY()) &&
					(x < latinSpaceKey.getX() + latinSpaceKey.getWidth() ) && 
					(y < latinSpaceKey.getY() + latinSpaceKey.getHeight() )) {
					latinSpaceKey.setSelected(true);
					if (event.isActionDown()) activity.getVibratorHelper().vibrate(50);
					return true;
				}
				
				// shift
				if ((x > latinShiftKey.getX()) && 
					(y > latinShiftKey.getY()) &&
					(x < latinShiftKey.getX() + latinShiftKey.getWidth() ) && 
					(y < latinShiftKey.getY() + latinShiftKey.getHeight() )) {
					latinShiftKey.setSelected(true);
					if (event.isActionDown()) activity.getVibratorHelper().vibrate(50);
					return true;
				}
				
				// backspace
				if ((x > latinBackspaceKey.getX()) && 
					(y > latinBackspaceKey.getY()) &&
					(x < latinBackspaceKey.getX() + latinBackspaceKey.getWidth() ) && 
					(y < latinBackspaceKey.getY() + latinBackspaceKey.getHeight() )) {
					backspaceStartTime = event.isActionDown() ? System.currentTimeMillis() : backspaceHeldSince;
					latinBackspaceKey.setSelected(true);
					if (event.isActionDown()) activity.getVibratorHelper().vibrate(50);
					return true;
				}
			}
	
			if (digitsPanel.isVisible()) {
				y = y - 250;

				for (LetterKey key: digitKeys) {
					if ((x > key.getX()) && 
						(y > key.getY()) &&
						(x < key.getX() + key.getWidth() ) && 
						(y < key.getY() + key.getHeight() )) {
						key.setSelected(true);
						if (event.isActionDown()) activity.getVibratorHelper().vibrate(50);
						return true;
					}
				}
			}
		}
		
		// On release the key under the finger acts, so sliding from one key onto another types the
		// key where the finger lifts.
		if (event.isActionUp()) {
			// Lifting stops the repeat, but a release on backspace still deletes one more
			// character below. Holding for 1.2 s, for example, gives about seven repeated
			// deletions plus that final one.
			backspaceStartTime = 0;
			
			releaseAllKeys();

			// language changed?
			if ((x > languageKey.getX()) && 
				(y > languageKey.getY()) &&
				(x < languageKey.getX() + languageKey.getWidth() ) && 
				(y < languageKey.getY() + languageKey.getHeight() )) {   // switching mode here
				
				// switch languages in cycle
				switch (languageCode) {
					// The modes cycle ru → en → #$ → ru, and the label and panel visibility
					// follow.
					case "ru":
						languageCode = "en";
						break;
					case "en":
						languageCode = "#$";
						break;
					case "#$":
						languageCode = "ru";
						break;
				}
				
				languageKey.setLabel(languageCode);
		        cyrillicPanel.setVisible(languageCode.equals("ru"));
		        latinPanel.setVisible(languageCode.equals("en"));
		        digitsPanel.setVisible(languageCode.equals("#$"));
				
				return true;
			}
			
			// ok key
			if ((x > okKey.getX()) && 
				(y > okKey.getY()) &&
				(x < okKey.getX() + okKey.getWidth() ) && 
				(y < okKey.getY() + okKey.getHeight() )) {
				// hide() runs first, so the caller's listener and input state are back in place
				// before the callback runs.
				this.hide();
				// Hands back the tag and value given to show(); the receiver can then read the
				// text through getText().
				activity.getScenes().getMainMenu().getDialogs().dispatch(callbackTag, callbackValue); 
				return true;
			}

			if (cyrillicPanel.isVisible()) {
				y = y - 250;

				// The order on release is shift, space, backspace, then letters, which mirrors the
				// highlight checks.
				if ((x > cyrillicShiftKey.getX()) && 
					(y > cyrillicShiftKey.getY()) &&
					(x < cyrillicShiftKey.getX() + cyrillicShiftKey.getWidth() ) && 
					(y < cyrillicShiftKey.getY() + cyrillicShiftKey.getHeight() )) {
					this.toggleShift();
					return true;
				}
				
				if ((x > cyrillicSpaceKey.getX()) && 
					(y > cyrillicSpaceKey.getY()) &&
					(x < cyrillicSpaceKey.getX() + cyrillicSpaceKey.getWidth() ) && 
					(y < cyrillicSpaceKey.getY() + cyrillicSpaceKey.getHeight() )) {
					// Full input ignores the key. With maxLength 10 and ten characters, a space is
					// dropped; a maxLength of 0 accepts nothing.
					if (inputText.length() + 1 > maxLength) return true;
					
					inputText += " ";
					inputLabel.setText(inputText);
					cursor.setX(inputLabel.getX() + inputLabel.getWidth() + 10.0f);
					return true;
				}

				// backspace check
				if ((x > cyrillicBackspaceKey.getX()) && 
					(y > cyrillicBackspaceKey.getY()) &&
					(x < cyrillicBackspaceKey.getX() + cyrillicBackspaceKey.getWidth() ) && 
					(y < cyrillicBackspaceKey.getY() + cyrillicBackspaceKey.getHeight() )) {
					
					// One character is removed per release, on top of any removed by the repeat
					// timer.
					if (inputText.length() > 0) inputText = inputText.substring(0, inputText.length() - 1);
					
					inputLabel.setText(inputText);
					cursor.setX(inputLabel.getX() + inputLabel.getWidth() + 10.0f);
					
					return true;
				}			
				
				for (LetterKey key: cyrillicKeys) {
					if ((x > key.getX()) && 
						(y > key.getY()) &&
						(x < key.getX() + key.getWidth() ) && 
						(y < key.getY() + key.getHeight() )) {
						if (inputText.length() + 1 > maxLength) return true;
						
						// getLabel returns the case currently shown, so the shift state decides
						// the character that is appended.
						inputText += key.getLabel();
						inputLabel.setText(inputText);
						cursor.setX(inputLabel.getX() + inputLabel.getWidth() + 10.0f);
						
						// Shift acts once: after any letter, every letter key returns to lower
						// case. Space and backspace leave shift as it is.
						setLetterKeysUpperCase(false);
						
						shiftOn = false;
						
						return true;	
					}
	
				}
			}
				
			if (latinPanel.isVisible()) {
				y = y - 250;

				// The Latin block follows the same rules as the Cyrillic one, with its own shift,
				// space and backspace keys.
				if ((x > latinShiftKey.getX()) && 
					(y > latinShiftKey.getY()) &&
					(x < latinShiftKey.getX() + latinShiftKey.getWidth() ) && 
					(y < latinShiftKey.getY() + latinShiftKey.getHeight() )) {
					this.toggleShift();
					return true;
				}
				
				if ((x > latinSpaceKey.getX()) && 
					(y > latinSpaceKey.getY()) &&
					(x < latinSpaceKey.getX() + latinSpaceKey.getWidth() ) && 
					(y < latinSpaceKey.getY() + latinSpaceKey.getHeight() )) {
					if (inputText.length() + 1 > maxLength) return true;

					inputText += " ";
					inputLabel.setText(inputText);
					cursor.setX(inputLabel.getX() + inputLabel.getWidth() + 10.0f);
					return true;
				}

				// backspace check
				if ((x > latinBackspaceKey.getX()) && 
					(y > latinBackspaceKey.getY()) &&
					(x < latinBackspaceKey.getX() + latinBackspaceKey.getWidth() ) && 
					(y < latinBackspaceKey.getY() + latinBackspaceKey.getHeight() )) {
					if (inputText.length() > 0) inputText = inputText.substring(0, inputText.length() - 1);
					
					inputLabel.setText(inputText);
					cursor.setX(inputLabel.getX() + inputLabel.getWidth() + 10.0f);
					
					return true;
				}			
				
				for (LetterKey key: latinKeys) {
					if ((x > key.getX()) && 
						(y > key.getY()) &&
						(x < key.getX() + key.getWidth() ) && 
						(y < key.getY() + key.getHeight() )) {
						if (inputText.length() + 1 > maxLength) return true;

						inputText += key.getLabel();
						inputLabel.setText(inputText);
						cursor.setX(inputLabel.getX() + inputLabel.getWidth() + 10.0f);
						
						setLetterKeysUpperCase(false);
						
						shiftOn = false;
						
						return true;	
					}
	
				}
			}
				
			if (digitsPanel.isVisible()) {
				y = y - 250;

				for (LetterKey key: digitKeys) {
					if ((x > key.getX()) && 
						(y > key.getY()) &&
						(x < key.getX() + key.getWidth() ) && 
						(y < key.getY() + key.getHeight() )) {
						// Digits and symbols share the same maxLength limit and do not change
						// shiftOn.
						if (inputText.length() + 1 > maxLength) return true;

						inputText += key.getLabel();
						inputLabel.setText(inputText);
						cursor.setX(inputLabel.getX() + inputLabel.getWidth() + 10.0f);
						
						// Resets the digit keys' case on each digit tap; the letter keys are left
						// unchanged.
						for (LetterKey key2: digitKeys) {
							key2.changeCase(false);
						}
						
						return true;	
					}
				}
			}
		}
		
		// Touches that match no key, and events that are neither down, move nor up, return false.
		return false;
	}
	
}
