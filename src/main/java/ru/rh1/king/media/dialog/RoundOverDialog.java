/*
 * Shows the end-of-round table. Each show() clears the panel and rebuilds the game name, four
 * player rows with round and game scores, two shaded score columns and an OK button, then takes
 * the table scene's touches. A release on OK hides the dialog and moves play on. It emits
 * "roundOverConfirm" on the multiplayer socket when useRuntimeVars is set, and otherwise posts
 * "next_round" to the activity's handler. When useRuntimeVars is set, seats are mapped to players
 * through the multiplayer client.
 */
package ru.rh1.king.media.dialog;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.HorizontalAlign;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;
import ru.rh1.king.media.hud.ToggleButton;

public class RoundOverDialog extends BaseDialog implements IOnSceneTouchListener {
    private final MainActivity activity;
    /**
     * Not final, because show() creates a new button each time. It is null until the first show(),
     * which is also what registers this class for touches.
     */
    private ToggleButton okButton;


    public RoundOverDialog(final MainActivity activity) {
        super(900, 610, activity.getString(R.string.round_is_over), false, true,
              false, activity
        );
        this.activity = activity;
        // Z-index 500 is lower than the help dialog's 1000, and show() closes that dialog anyway.
        setZIndex(500);


        setVisible(false);
    }

    private boolean isTouchInside(final float x, final float y, final ToggleButton btn) {
        return x >= btn.getLeft() && y >= btn.getTop() &&
               x <= btn.getLeft() + btn.getDefaultWidth()
               && y <= btn.getTop() + btn.getDefaultHeight();
    }

    /**
     * Hides first, so the card handler is back on the table before the next round is triggered.
     */
    private void onOkPressed() {
        hide();
        if (activity.getGameVars().useRuntimeVars) {
            activity.getMultiplayerClient().getSocket().emit("roundOverConfirm");
        } else {

            activity.getHandler().postDelayed(
                    "next_round", 0, 0
                    , 0L
            );
        }
    }

    public void show() {

        // Closes the help dialog, which also sets input state 1 and the card handler, before this
        // dialog takes over the table scene.
        activity.getScenes().getHelpDialog().hide();
        // The detach runs under the engine lock so it does not overlap the engine's update pass.
        // It drops the previous round's entities, including the old OK button.
        activity.getEngineLock().lock();
        getPanel().detachChildren();
        activity.getEngineLock().unlock();
        Text gameNameText = new Text(0, 50, activity.getScenes().getFont(1),
                                   activity.getGameVars().getCurrentGameName(),
                                   activity.getVertexBufferObjectManager()
        );
        gameNameText.setHorizontalAlign(HorizontalAlign.CENTER);
        gameNameText.setAutoWrap(AutoWrap.WORDS);
        gameNameText.setAutoWrapWidth(getPanelWidth() - 20);
        getPanel().attachChild(gameNameText);

        Rectangle line;
        // Seats 1 to 4 give rows at Y = 158, 228, 298 and 368, each 62 px tall, so the last row
        // ends at 430.
        for (int i = 1; i < 5; i++) {
            int player = i;
            // Online, the seat index i is mapped to the player index the multiplayer client reports, so names and
            // scores follow the mapping.
            if (activity.getGameVars().useRuntimeVars) {
                player = activity.getMultiplayerClient().playerForSeat(i);
            }

            line = new Rectangle(0, i * 70 + 88,
                                 getPanel().getWidth(), 62, activity.getVertexBufferObjectManager());
            // The shade rises by 20 per row, giving grey levels 80, 100, 120 and 140 out of 255.
            line.setColor((i * 20 + 60) / 255.0f, (i * 20 + 60) / 255.0f, (i * 20 + 60) / 255.0f);
            line.setZIndex(100);
            getPanel().attachChild(line);

            Text auxText;
            // The name's Y uses player while the scores use i; names are listed by seat, so
            // online each row pairs the name of the player in seat i with that player's scores.
            auxText = new Text(0, player * 70 + 90, activity.getScenes().getFont(1),
                               activity.getGameVars()
                                       .getPlayerName(player, activity),
                               activity.getVertexBufferObjectManager()
            );
            auxText.setScale(0.8f);
            auxText.setZIndex(200);
            // Puts the scaled text's visible left edge at x = 30, since scaling is about the
            // centre.
            auxText.setX(30 - (auxText.getWidth() - auxText.getWidthScaled()) / 2);
            getPanel().attachChild(auxText);

            // Scores are 1-based per player and read at player - 1.
            auxText = new Text(0, i * 70 + 90, activity.getScenes().getFont(1),
                               String.valueOf(
                                       activity.getGameVars().getState().scoreRound[player - 1]
                               ), activity.getVertexBufferObjectManager()
            );
            auxText.setScale(0.8f);
            auxText.setZIndex(150);
            // Centring with the unscaled width still centres the scaled text. Round scores are
            // centred 100 px right of the panel centre, game scores 300 px right.
            auxText.setX(100 + getPanel().getWidth() / 2 - auxText.getWidth() / 2);
            getPanel().attachChild(auxText);

            auxText = new Text(0, i * 70 + 90, activity.getScenes().getFont(1),
                               String.valueOf(
                                       activity.getGameVars().getState().scoreGame[player - 1]
                               ), activity.getVertexBufferObjectManager()
            );
            auxText.setScale(0.8f);
            auxText.setZIndex(150);
            auxText.setX(100 + 200 + getPanel().getWidth() / 2 - auxText.getWidth() / 2);
            getPanel().attachChild(auxText);

        }

        // A dark band behind the round-score column, 160 px wide, covering Y 158 to 430 like the
        // rows.
        line = new Rectangle(100 + getPanel().getWidth() / 2 - 80, 158, 160, 272,
                             activity.getVertexBufferObjectManager()
        );
        line.setColor(0, 0, 0, 0.5f);
        line.setZIndex(140);
        getPanel().attachChild(line);

        // A grey band behind the game-score column, with the same size and span.
        line = new Rectangle(100 + 200 + getPanel().getWidth() / 2 - 80, 158, 160, 272,
                             activity.getVertexBufferObjectManager()
        );
        line.setColor(0.23529412f, 0.23529412f, 0.23529412f, 0.4f);
        line.setZIndex(140);
        getPanel().attachChild(line);
        // Applies the z-indices: rows 100, column bands 140, scores 150, names 200, so text draws
        // over its backgrounds.
        getPanel().sortChildren();


        // Added after sorting, 140 px above the bottom and roughly centred.
        okButton = new ToggleButton(getPanel().getWidth() / 2 - 137, getPanel().getHeight() - 95 -
                                                                     45,
                                    activity.getString(R.string.ok), activity
        );
        getPanel().attachChild(okButton);

        setVisible(true);

        activity.getScenes().getTableScene().setOnSceneTouchListener(this);
    }

    /**
     * Unlike the help dialog's hide(), this leaves the input state unchanged.
     */
    public void hide() {
        setVisible(false);
        activity.getScenes().getTableScene().setOnSceneTouchListener(
                activity.getCardTouchHandler());
    }


    @Override
    public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent event) {
        // Panel-local coordinates come from the panel position alone.
        float touchX = event.getX() - getPanel().getX();
        float touchY = event.getY() - getPanel().getY();
        // A down or move over OK shows it pressed and consumes the event. Elsewhere it shows
        // released, so dragging off cancels.
        if (event.isActionDown() || event.isActionMove()) {

            if (isTouchInside(touchX, touchY, okButton)) {
                if (event.isActionDown()) {
                    activity.getVibratorHelper().vibrate(
                            50
                    );
                }
                okButton.setChecked(false);

                return true;
            } else {
                okButton.setChecked(true);
            }
        }
        // Only a release on OK moves on to the next round.
        if (event.isActionUp()) {
            okButton.setChecked(true);
            if (isTouchInside(touchX, touchY, okButton)) {
                onOkPressed();
                return true;
            }
        }
        return false;
    }
}
