/*
 * Builds an "about" panel on top of BaseDialog. The panel holds a logo, the installed version, a
 * wrapped description, and a line that depends on whether the full version is owned, with an OK
 * button below. The constructor lays everything out once against a zero-height panel. It then
 * resizes the panel to fit the last text block, and only after that places the button.
 * onSceneTouchEvent tracks the button's pressed look and calls close on release over it. close
 * hands touch input back to the settings scene's preferences menu.
 */
package ru.rh1.king.media.dialog;

import android.content.pm.PackageManager;

import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.HorizontalAlign;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;
import ru.rh1.king.media.hud.ToggleButton;

public class AboutDialog extends BaseDialog implements IOnSceneTouchListener {
	private final ToggleButton okButton;
	private final MainActivity activity;

	public AboutDialog (MainActivity activity) {
		// Height 0 is a placeholder; the real height is set by resize further down, once the
		// wrapped text has been measured.
		super(1200, 0, activity.getString(R.string.about), false, true, true, activity);
		this.activity = activity;
		
		Sprite crown = this.activity.getScenes().createLogoSprite();
		crown.setScale(0.7f);
		// Panel height is still 0 at this point, so the vertical position works out to 100 minus
		// half the logo height, relative to the panel's top.
		crown.setPosition(getPanel().getWidth() / 2 - crown.getWidth() / 2, getPanel().getHeight() / 2 - crown.getHeight() / 2 + 100);
		getPanel().attachChild(crown);

		// Stays "unknown" if the package lookup throws, so the version label always has text.
		String version = "unknown";
		try {
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) { 
		}

		Text versionText = new Text(0, 160, this.activity.getScenes().getFont(1),
				this.activity.getString(R.string.version) + ": " + version, this.activity.getVertexBufferObjectManager());
		versionText.setColor(0.47058823529412f, 0.47058823529412f, 0.47058823529412f);
		versionText.setScale(0.7f);
		// Centering uses the unscaled width; because scaling is about the entity's center, that
		// midpoint stays in place.
		versionText.setX(getPanel().getWidth() / 2 - versionText.getWidth() / 2);
		getPanel().attachChild(versionText);

		Text aboutText = new Text(0, 230, this.activity.getScenes().getFont(1), this.activity.getString(R.string.king_game_about), this.activity.getVertexBufferObjectManager());
		aboutText.setHorizontalAlign(HorizontalAlign.CENTER);
		aboutText.setAutoWrap(AutoWrap.WORDS);
		aboutText.setAutoWrapWidth(getPanel().getWidth()); 
		aboutText.setScale(0.8f);
		getPanel().attachChild(aboutText);

		Text thanksText;
		if (this.activity.getAuthManager().hasFullVersion()) {
			// Placed 10 units under the description, whose height is only known after auto-wrap
			// has run.
			thanksText = new Text(0, aboutText.getY() + aboutText.getHeight() + 10, this.activity.getScenes().getFont(1), this.activity.getString(R.string.full_version_thank_you), this.activity.getVertexBufferObjectManager());
		} else {
			thanksText = new Text(0, aboutText.getY() + aboutText.getHeight() + 10, this.activity.getScenes().getFont(1), this.activity.getString(R.string.trial_version), this.activity.getVertexBufferObjectManager());
		}
		thanksText.setHorizontalAlign(HorizontalAlign.CENTER);
		thanksText.setAutoWrap(AutoWrap.WORDS);
		thanksText.setAutoWrapWidth(getPanel().getWidth());
		thanksText.setScale(0.7f);
		thanksText.setColor(0.62745098039216f, 0.62745098039216f, 0.62745098039216f);
		getPanel().attachChild(thanksText);

		// Must come before the button is created, because the button's y is taken from the panel
		// height set here.
		resize(getPanel().getWidth(), thanksText.getHeight() + 460, false);

		okButton = new ToggleButton(getPanelWidth() / 2 - 95 - 42, getPanelHeight() - 95 - 40, this.activity.getString(R.string.ok), this.activity);
		getPanel().attachChild(okButton);

		setVisible(false);
	}

	private boolean isInside(float x, float y, ToggleButton button) {
		if (x >= button.getLeft() && y >= button.getTop() &&
			x <= button.getLeft() + button.getDefaultWidth() &&
			y <= button.getTop() + button.getDefaultHeight()) {
			return true;
		}
		return false;
	}

	/**
	 * Only changes visibility; it does not register this dialog as a touch listener.
	 */
	public void show() {
		setVisible(true);
	}

	/**
	 * Hides the dialog and gives the settings scene's touch listener back to the preferences menu.
	 */
	public void close() {
		activity.getInput().setState(4);
		activity.getScenes().getSettingsScene().setOnSceneTouchListener(activity.getScenes().getPreferencesMenu());

		setVisible(false);
	}

	@Override
	public boolean onSceneTouchEvent(Scene scene, TouchEvent touchEvent) {
		// Converts screen coordinates into panel-local ones and also removes the resolution
		// offset, so they compare directly with the button's panel-relative bounds.
		float x = touchEvent.getX() - getPanel().getX() - activity.getResolutionPolicy().getOffsetX();
		float y = touchEvent.getY() - getPanel().getY() - activity.getResolutionPolicy().getOffsetY();

		if (touchEvent.isActionDown() || touchEvent.isActionMove()) {
			if (isInside(x, y, okButton)) {
				// Vibrates only on the initial press, not on every move while the finger stays on
				// the button.
				if (touchEvent.isActionDown()) {
					activity.getVibratorHelper().vibrate(50);
				}
				okButton.setChecked(false);
				return true;
			} else
				okButton.setChecked(true);
		}

		// Release always restores the button's look, but close runs only when the finger lifts
		// inside it, so dragging off cancels.
		if (touchEvent.isActionUp()) {
			okButton.setChecked(true);
			if (isInside(x, y, okButton)) {
				close();
				return true;
			}
		}
		return false;
	}
}
