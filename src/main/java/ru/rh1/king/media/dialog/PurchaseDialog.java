/*
 * Presents a purchase offer over the trial scene: three wrapped notices stacked top to bottom, a
 * hidden processing line, and Not yet / Purchase buttons along the bottom. showPurchase() and
 * closePurchase() switch input state between 18 and 16 and swap the trial scene's touch listener.
 * Tapping Purchase calls setProcessing(true), which replaces the notices with the processing line,
 * moves state 18 to 19 and highlights both buttons so touches are ignored. It then launches a
 * Google account picker, whose result reaches the activity with request code 66678;
 * setProcessing(false) restores the offer.
 */
package ru.rh1.king.media.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;
import ru.rh1.king.media.hud.ToggleButton;

public class PurchaseDialog extends BaseDialog implements IOnSceneTouchListener {

    private final MainActivity activity;

    private final Text processingText;
    private final Text noticeText1;
    private final Text noticeText2;
    private final Text noticeText3;
    private final ToggleButton notYetButton;
    private final ToggleButton purchaseButton;

    /**
     * Holds the last button pressed or dragged over: 1 for Not yet, 2 for Purchase, and null until
     * the first press. It is never reset, so a release acts only on the button that matches it.
     */
    private Integer selectedIndex;

    public PurchaseDialog(final MainActivity activity) {
        super(1040, 730, activity.getString(R.string.purchase_game), false, true,
              false, activity
        );
        setVisible(false);

        this.activity = activity;

        // # purchase
        float yPos = 50;


        // Each notice wraps at panel width + 150 starting at x = -75, so the unscaled box is
        // centred on the panel. Scaled 0.8 about its centre on the 1040-wide panel, it shows 952
        // px wide, from 44 to 996.
        noticeText1 = new Text(-75, yPos, this.activity.getScenes().getFont(1), activity
                .getString(
                        R.string.purchase_notice1
                ), activity.getVertexBufferObjectManager()
        );
        noticeText1.setAutoWrap(AutoWrap.WORDS);
        noticeText1.setScale(0.8f);
        noticeText1.setAutoWrapWidth(getPanelWidth() + 150);
        getPanel().attachChild(noticeText1);

        // The next notice starts at this one's unscaled bottom, so the space freed by the 0.8
        // scale shows as a gap between notices.
        yPos = noticeText1.getY() + noticeText1.getHeight();

        noticeText2 = new Text(-75, yPos, this.activity.getScenes().getFont(1), activity
                .getString(
                        R.string.purchase_notice2
                ), activity.getVertexBufferObjectManager()
        );
        noticeText2.setAutoWrap(AutoWrap.WORDS);
        noticeText2.setScale(0.8f);
        noticeText2.setAutoWrapWidth(getPanelWidth() + 150);
        getPanel().attachChild(noticeText2);

        yPos = noticeText2.getY() + noticeText2.getHeight();

        noticeText3 = new Text(-75, yPos, this.activity.getScenes().getFont(1), activity
                .getString(
                        R.string.purchase_notice3
                ), activity.getVertexBufferObjectManager()
        );
        noticeText3.setAutoWrap(AutoWrap.WORDS);
        noticeText3.setScale(0.8f);
        noticeText3.setAutoWrapWidth(getPanelWidth() + 150);
        getPanel().attachChild(noticeText3);

        yPos = noticeText3.getY() + noticeText3.getHeight();


        // Positioned only after the resize, since it is centred on the final panel size.
        processingText = new Text(0, 0, this.activity.getScenes().getFont(1), activity
                .getString(
                        R.string.purchase_notice_processing
                ), activity.getVertexBufferObjectManager()
        );
        processingText.setScale(0.8f);
        processingText.setVisible(false);
        getPanel().attachChild(processingText);

        // Leaves 200 px below the last notice for the buttons; the panel height becomes that total
        // and the width stays 1040.
        yPos += 200;
        resize(1040, yPos, false);
        // Centring on the unscaled size still centres the scaled text, because scaling is about
        // the centre; the result is then raised 50 px.
        processingText.setPosition(
                getPanel().getWidth() / 2 - processingText.getWidth() / 2,
                getPanel().getHeight() / 2 - processingText.getHeight() / 2 - 50
        );


        // The buttons sit 25 px either side of the centre, with Not yet shifted a further 275 px
        // left; both are 135 px above the bottom.
        purchaseButton = new ToggleButton(getPanelWidth() / 2 + 25, getPanelHeight() - 95 - 40,
                                          activity.getString(
                                                  R.string.btn_purchase
                                          ), activity
        );
        getPanel().attachChild(purchaseButton);

        notYetButton = new ToggleButton(getPanelWidth() / 2 - 275 - 25, getPanelHeight() - 95 - 40,
                                        activity.getString(
                                                R.string.btn_not_yet
                                        ), activity
        );

        getPanel().attachChild(notYetButton);
    }

    /**
     * Passing true highlights both buttons. The touch handler ignores all input while the Not yet
     * button is highlighted.
     */
    private void setButtonsEnabled(final boolean disabled) {
        notYetButton.setHighlighted(disabled);
        purchaseButton.setHighlighted(disabled);
    }

    public void showPurchase() {
        // Takes input state 18 and routes trial-scene touches here.
        activity.getInput().setState(18);
        activity.getScenes().getTrialScene().setOnSceneTouchListener(this);
        setVisible(true);
    }

    public void setProcessing(final boolean processing) {
        // Switches between 18 and 19 only while one of them is current. In any other state only
        // the visuals change, so a call made after closePurchase leaves state 16 alone.
        if ((activity.getInput().getState() == 18) || (activity.getInput().getState() == 19)) {
            if (processing) {
                activity.getInput().setState(19);
            } else {
                activity.getInput().setState(18);
            }
        }
        noticeText1.setVisible(!processing);
        noticeText2.setVisible(!processing);
        noticeText3.setVisible(!processing);
        processingText.setVisible(processing);
        setButtonsEnabled(processing);

    }

    /**
     * Returns input to state 16 and hands trial-scene touches to the bottom panel.
     */
    public void closePurchase() {
        activity.getInput().setState(16);
        activity.getScenes().getTrialScene().setOnSceneTouchListener(activity.getScenes().getBottomPanel());
        setVisible(false);
    }


    @Override
    public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent event) {
        // Converts to panel-local coordinates by removing the panel position and the resolution
        // policy's offsets.
        float touchX = event.getX() - getPanel().getX() - activity.getResolutionPolicy().getOffsetX();
        float touchY = event.getY() - getPanel().getY() - activity.getResolutionPolicy().getOffsetY();
        // Both hit tests run without returning, so when they overlap the Purchase test runs last
        // and sets selectedIndex. Touches on the edges count as inside.
        if (!notYetButton.isHighlighted() && (event.isActionDown() || event.isActionMove())) {
            if (touchX >= notYetButton.getX() && touchY >= notYetButton.getY() &&
                touchX <= notYetButton.getX() + notYetButton.getWidth() &&
                touchY <= notYetButton.getY() + notYetButton.getHeight()) {

                notYetButton.setChecked(false);
                selectedIndex = 1;
                if (event.isActionDown()) {
                    activity.getVibratorHelper().vibrate(50);
                }
            }

            if (touchX >= purchaseButton.getX() && touchY >= purchaseButton.getY() &&
                touchX <= purchaseButton.getX() + purchaseButton.getWidth() &&
                touchY <= purchaseButton.getY() + purchaseButton.getHeight()) {
                purchaseButton.setChecked(false);
                selectedIndex = 2;
                if (event.isActionDown()) {
                    activity.getVibratorHelper().vibrate(50);
                }
            }
        }

        // A release resets both button looks before any action, even while processing.
        if (event.isActionUp()) {
            notYetButton.setChecked(true);
            purchaseButton.setChecked(true);

            // Acts only when the release lands on the same button that selectedIndex remembers.
            if (!notYetButton.isHighlighted() && (selectedIndex != null)) {
                if (selectedIndex == 1 &&
                    touchX >= notYetButton.getX()
                    &&
                    touchY >= notYetButton.getY()
                    && touchX <= notYetButton
                            .getX() +
                                 notYetButton
                                         .getWidth() &&
                    touchY <= notYetButton
                            .getY() +
                              notYetButton
                                      .getHeight()) {

                    closePurchase();
                    return true;
                }

                if (selectedIndex == 2 &&
                    touchX >= purchaseButton
                            .getX() &&
                    touchY >= purchaseButton
                            .getY() &&
                    touchX <=
                    purchaseButton.getX() + purchaseButton.getWidth() &&
                    touchY <= purchaseButton.getY() + purchaseButton.getHeight()) {

                    // Switches to the processing view and locks the buttons before the picker
                    // starts, so further taps are ignored.
                    setProcessing(true);
                    // let the user pick a Google account
                    try {
                        // Builds a picker limited to the "com.google" account type, with no
                        // preselected account and no forced prompt.
                        final Intent intent = com.google.android.gms.common.AccountPicker.newChooseAccountIntent(
                                null, null,
                                new String[]{"com.google"}, false, null, null, null, null
                        );
                        // The chosen account comes back through the activity's onActivityResult
                        // under this request code.
                        activity.startActivityForResult(
                                intent,
                                66678
                        );
                    } catch (ActivityNotFoundException e) {
                        // No activity could handle the intent, so the offer is restored and the
                        // header panel shows the billing-unavailable message.
                        setProcessing(false);
                        activity.getScenes().getHeaderPanel().showMessage(
                                activity.getString(
                                        R.string.play_market_purchase_failed_billing_unavailable
                                ), true
                        );
                    }
                    // The event is consumed whether the picker launched or failed.
                    return true;
                }
            }
        }
        return false;
    }
}
