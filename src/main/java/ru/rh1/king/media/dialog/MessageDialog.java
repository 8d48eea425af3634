/*
 * Shows a message with a single OK button under a red title bar, resizing the panel to fit each
 * message. show sets the text, resizes the panel, moves the button, routes main menu scene touches
 * here and sets input state 14. Releasing on OK calls hide, which returns touch handling to the
 * main menu and sets input state 2.
 */
package ru.rh1.king.media.dialog;

import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.HorizontalAlign;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;
import ru.rh1.king.media.hud.ToggleButton;

public class MessageDialog extends BaseDialog implements IOnSceneTouchListener {
	private final MainActivity activity;
	private Text messageText;
	private ToggleButton okButton;

	public MessageDialog(MainActivity activity) {
		super(1000, 270, activity.getString(R.string.message), false, true,
				false, activity);

		this.setVisible(false);

		this.activity = activity;

		// In AndEngine the long blank initial string sets how many characters later messages can
		// hold.
		this.messageText = new Text(0, 30, this.activity.getScenes().getFont(1),
				"                                                                                                                                                                                                                                                          ",
				this.activity.getVertexBufferObjectManager());
		this.messageText.setHorizontalAlign(HorizontalAlign.CENTER);
		this.messageText.setAutoWrap(AutoWrap.WORDS);
		this.messageText.setAutoWrapWidth(this.getPanelWidth() - 20);
		this.messageText.setScale(0.8f);
		this.getPanel().attachChild(this.messageText);

		// The panel is first sized for the blank text; show resizes it again for each real
		// message.
		super.resize(this.getPanel().getWidth(),
				this.messageText.getHeight() + 190, false);

		// OK sits 137 left of the panel centre, so with a panel width of 1000 it is at x 363. Only
		// its y is updated later.
		this.okButton = new ToggleButton(this.getPanelWidth() / 2 - 95 - 42,
				this.getPanelHeight() - 95 - 40,
				this.activity.getString(R.string.btn_ok), this.activity);
		this.getPanel().attachChild(this.okButton);

		this.getTitleBar().setColor(0.66666667f, 0f, 0f);
		this.getTitleText().setColor(1, 1, 1);

	}

	private boolean hitButton(float x, float y, ToggleButton button) {
		return x >= button.getLeft() && y >= button.getTop()
				&& x <= button.getLeft() + button.getDefaultWidth() && y <= button.getTop() + button.getDefaultHeight();
	}
	
	private void onOkClicked() {
		this.hide();	
	}

	public void hide() {
		this.setVisible(false);
		this.activity.getScenes().getMainMenuScene()
				.setOnSceneTouchListener(this.activity.getScenes().getMainMenu());
		this.activity.getInput().setState(2);
		
	}

	public void show(String message) {
		this.messageText.setText(message);
		// Panel height becomes the wrapped text height plus 190, and the button moves to panel
		// height minus 135. For example, text 100 high gives a panel 290 high with the button at y
		// 155.
		super.resize(this.getPanel().getWidth(),
				this.messageText.getHeight() + 190, false);

		this.okButton.setY(this.getPanelHeight() - 95 - 40);
		
		this.activity.getScenes().getMainMenuScene().setOnSceneTouchListener(this);
		this.activity.getInput().setState(14);
		this.setVisible(true);
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent te) {
		
		float x = te.getX() - this.getPanel().getX();
		float y = te.getY() - this.getPanel().getY();
		
		// While touched, the button gets setChecked(false), and it is reset to true otherwise.
		// Vibration fires only on the initial down.
		if (te.isActionDown() || te.isActionMove()) {
			if (hitButton(x, y, this.okButton)) {
				if (te.isActionDown()) this.activity.getVibratorHelper().vibrate(50);
				this.okButton.setChecked(false);
				return true;
			} else {
				this.okButton.setChecked(true);		
			}	
		}
	
		// Release always resets the button, and only a release inside it closes the dialog.
		// Otherwise false is returned so the scene can handle the touch.
		if (te.isActionUp()) {
			this.okButton.setChecked(true);
			if (hitButton(x, y, this.okButton)) {
				this.onOkClicked();
				return true;
			}
			
		}

		
		return false;
	}

}
