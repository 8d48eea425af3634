/*
 * Builds the main menu on the shared grey cover sprite: three title buttons stacked below the
 * resolution policy's top offset, a quit icon button, and every menu dialog, the first six of them
 * explicitly hidden. The entity is its own touch listener: down and move press the button under
 * the finger, and up releases all buttons and runs the action of any button still under it.
 * Opening a dialog hands the menu scene's touches to that dialog and sets the matching
 * BackKeyHandler state. DialogController later gives touches back to this entity.
 */
package ru.rh1.king.media;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;
import ru.rh1.king.media.dialog.ConfirmDialog;
import ru.rh1.king.media.dialog.GameIdDialog;
import ru.rh1.king.media.dialog.MessageDialog;
import ru.rh1.king.media.dialog.PlayerListDialog;
import ru.rh1.king.media.dialog.QuestionDialog;
import ru.rh1.king.media.dialog.SlowNetworkDialog;
import ru.rh1.king.media.dialog.WaitDialog;
import ru.rh1.king.media.hud.PressButton;
import ru.rh1.king.media.hud.TitleButton;

/**
 * Acts as the menu scene's touch listener until a dialog takes over; DialogController sets it
 * back.
 */
public class MainMenuScene extends Entity implements IOnSceneTouchListener {
    private final MainActivity activity;
    private final DialogController dialogs;
    /**
     * Root for every child here; clearLayer detaches them all.
     */
    private final Sprite layer;
    private final TitleButton startSingleButton;
    private final TitleButton startMultiButton;
    private final TitleButton settingsButton;
    private final PressButton quitButton;
    private final QuestionDialog quitDialog;            // quit dialog
    private final QuestionDialog restartDialog;         // restart single-player game
    private final QuestionDialog restartMultiDialog;    // restart multi-player game (then enter game id)
    private final GameIdDialog gameIdDialog;            // enter multi-player game id
    private final PlayerListDialog playerListDialog;    // a list of players (multi-player)
    private final WaitDialog waitDialog;
    private final MessageDialog messageDialog;
    private final SlowNetworkDialog slowNetworkDialog;
    private final ConfirmDialog confirmDialog;

    public MainMenuScene(MainActivity activity) {
        this.activity = activity;
        this.dialogs = new DialogController(activity);
        // root layer
        layer = this.activity.getScenes().getGreyCoverSprite();
        // The grey cover sprite comes from the scenes object, which must already exist when this
        // runs.
        attachChild(layer);
        // play single-player
        startSingleButton = new TitleButton(this.activity.getResolutionPolicy().getOffsetY() + 200,
                this.activity.getString(R.string.start_single), this.activity);
        // Buttons are centred on x = 960, half of the 1920 design width, so a 400-wide button gets
        // x = 760. The y values step by 190 from the policy's top offset, so the menu follows the
        // visible area.
        startSingleButton.setX(960 - startSingleButton.getWidth() / 2);
        layer.attachChild(startSingleButton);
        // play multi-player
        startMultiButton = new TitleButton(this.activity.getResolutionPolicy().getOffsetY() + 390,
                this.activity.getString(R.string.start_multi), this.activity);
        startMultiButton.setX(960 - startMultiButton.getWidth() / 2);
        layer.attachChild(startMultiButton);
        // settings
        settingsButton = new TitleButton(this.activity.getResolutionPolicy().getOffsetY() + 580,
                this.activity.getString(R.string.settings), this.activity);
        settingsButton.setX(960 - settingsButton.getWidth() / 2);
        layer.attachChild(settingsButton);
        // quit button
        quitButton = new PressButton(settingsButton.getX() + settingsButton.getWidth() - 130,
                this.activity.getResolutionPolicy().getOffsetY() + 790, this.activity);
        // The quit button sits 130 left of the settings button's right edge and 790 below the top
        // offset, so its position moves with that button's width.
        quitButton.attachChild(this.activity.getScenes().createTileSprite(34, 33, GraphicsMap.ICON_QUIT_ID));
        layer.attachChild(quitButton);
        // quit dialog
        quitDialog = new QuestionDialog(this.activity, this.activity.getString(R.string.no),
                this.activity.getString(R.string.yes), this.activity.getString(R.string.quit_game_text),
                "do_quit_no", "do_quit_yes");
        // The last two constructor arguments are the action names DialogController handles, No
        // first. Each dialog stays hidden until a button shows it.
        quitDialog.setVisible(false);
        layer.attachChild(quitDialog);
        // restart dialog
        restartDialog = new QuestionDialog(this.activity, this.activity.getString(R.string.no),
                this.activity.getString(R.string.yes), this.activity.getString(R.string.restart_game_text),
                "do_restart_no", "do_restart_yes");
        restartDialog.setVisible(false);
        layer.attachChild(restartDialog);
        // restart dialog (multi-player game)
        restartMultiDialog = new QuestionDialog(this.activity, this.activity.getString(R.string.no),
                this.activity.getString(R.string.yes), this.activity.getString(R.string.restart_game_text),
                "do_restart_multi_no", "do_restart_multi_yes");
        restartMultiDialog.setVisible(false);
        layer.attachChild(restartMultiDialog);
        // game id dialog
        gameIdDialog = new GameIdDialog(this.activity);
        gameIdDialog.setVisible(false);
        layer.attachChild(gameIdDialog);
        // player list dialog
        playerListDialog = new PlayerListDialog(this.activity);
        playerListDialog.setVisible(false);
        layer.attachChild(playerListDialog);
        // wait dialog
        waitDialog = new WaitDialog(this.activity);
        waitDialog.setVisible(false);
        layer.attachChild(waitDialog);
        // message dialog
        messageDialog = new MessageDialog(activity);
        // The message, slow-network and confirm dialogs are attached without a setVisible call
        // here.
        layer.attachChild(messageDialog);
        // slow multi-player game warning
        slowNetworkDialog = new SlowNetworkDialog(activity);
        layer.attachChild(slowNetworkDialog);
        confirmDialog = new ConfirmDialog(activity);
        layer.attachChild(confirmDialog);
    }

    public QuestionDialog getQuitDialog() { return quitDialog; }
    public QuestionDialog getRestartDialog() { return restartDialog; }
    public QuestionDialog getRestartMultiDialog() { return restartMultiDialog; }
    public DialogController getDialogs() { return dialogs; }
    public GameIdDialog getGameIdDialog() { return gameIdDialog; }
    public PlayerListDialog getPlayerListDialog() { return playerListDialog; }
    public WaitDialog getWaitDialog() { return waitDialog; }
    public MessageDialog getMessageDialog() { return messageDialog; }
    public SlowNetworkDialog getSlowNetworkDialog() { return slowNetworkDialog; }
    public ConfirmDialog getConfirmDialog() { return confirmDialog; }

    /**
     * Nothing here re-attaches the children, so the menu stays empty afterwards; the back and quit
     * paths call this before finish.
     */
    public void clearLayer() { layer.detachChildren(); }

    /**
     * Returns true only for a down or move that hits a button. Every up event, and every miss,
     * returns false.
     */
    @Override
    public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
        // Button positions are relative to this entity, so the touch is shifted by the entity's
        // position.
        float touchX = pSceneTouchEvent.getX() - getX();
        float touchY = pSceneTouchEvent.getY() - getY();
        // Down and move press the first button hit, tested in the order single, multi, settings,
        // quit, and return at once, so the buttons after it skip their release check.
        if(pSceneTouchEvent.isActionDown() || pSceneTouchEvent.isActionMove()) {
            // Bounds are inclusive, so a touch exactly on an edge counts as a hit.
            if(touchX >= startSingleButton.getX() && touchY >= startSingleButton.getY()
                    && touchX <= startSingleButton.getX() + startSingleButton.getWidth()
                    && touchY <= startSingleButton.getY() + startSingleButton.getHeight()) {
                startSingleButton.press();
                if(pSceneTouchEvent.isActionDown()) activity.getVibratorHelper().vibrate(50);
                return true;
            }
            else {
                // A miss releases the button only when the touch is more than 20 above or below
                // the button's top edge. With a top y of 300, a touch at 310 beside the button
                // keeps it pressed, while one at 330 releases it.
                if (touchY < startSingleButton.getY() - 20 || touchY > startSingleButton.getY() + 20) {
                    // release button instantly
                    startSingleButton.release();
                }
            }
            if(touchX >= startMultiButton.getX() && touchY >= startMultiButton.getY()
                    && touchX <= startMultiButton.getX() + startMultiButton.getWidth()
                    && touchY <= startMultiButton.getY() + startMultiButton.getHeight()) {
                startMultiButton.press();
                if(pSceneTouchEvent.isActionDown()) activity.getVibratorHelper().vibrate(50);
                return true;
            }
            else {
                if (touchY < startMultiButton.getY() - 20 || touchY > startMultiButton.getY() + 20) {
                    // release button instantly
                    startMultiButton.release();
                }
            }
            if(touchX >= settingsButton.getX() && touchY >= settingsButton.getY()
                    && touchX <= settingsButton.getX() + settingsButton.getWidth()
                    && touchY <= settingsButton.getY() + settingsButton.getHeight()) {
                settingsButton.press();
                if(pSceneTouchEvent.isActionDown()) activity.getVibratorHelper().vibrate(50);
                return true;
            }
            else {
                if (touchY < settingsButton.getY() - 20 || touchY > settingsButton.getY() + 20) {
                    // release button instantly
                    settingsButton.release();
                }
            }
            if(touchX >= quitButton.getX() && touchY >= quitButton.getY()
                    && touchX <= quitButton.getX() + quitButton.getWidth()
                    && touchY <= quitButton.getY() + quitButton.getHeight()) {
                quitButton.press();
                if(pSceneTouchEvent.isActionDown()) activity.getVibratorHelper().vibrate(50);
                return true;
            }
            else {
                if (touchY < quitButton.getY() - 20 || touchY > quitButton.getY() + 20) {
                    // release button instantly
                    quitButton.release();
                }
            }
        }
        // Up releases all four buttons first, then runs the action of every button under the
        // touch.
        if(pSceneTouchEvent.isActionUp()) {
            startSingleButton.release();
            settingsButton.release();
            startMultiButton.release();
            quitButton.release();
            // check button and trigger events (relative to entity position)
            if(touchX >= startSingleButton.getX() && touchY >= startSingleButton.getY()
                    && touchX <= startSingleButton.getX() + startSingleButton.getWidth()
                    && touchY <= startSingleButton.getY() + startSingleButton.getHeight()) {
                // With a game in progress, the dialog takes the touches in back state 3. Otherwise
                // its second choice, whose action is do_restart_yes, is taken without showing the
                // dialog.
                if(activity.getGameVars().getState().lastEvent != null) {
                    // need confirmation to restart the running game
                    restartDialog.setVisible(true);
                    activity.getInput().setState(3);
                    activity.getScenes().getMainMenuScene().setOnSceneTouchListener(restartDialog);
                }
                else {
                    // immediately hide dialog if game is restarted (not active)
                    restartDialog.onSecondChosen();
                }
            }
            // Back state 4 lets BackKeyHandler hide the preferences menu again.
            if(touchX >= settingsButton.getX() && touchY >= settingsButton.getY()
                    && touchX <= settingsButton.getX() + settingsButton.getWidth()
                    && touchY <= settingsButton.getY() + settingsButton.getHeight()) {
                activity.getScenes().showScene(activity.getScenes().getSettingsScene());
                activity.getInput().setState(4);
                activity.getScenes().getPreferencesMenu().show();
            }
            if(touchX >= startMultiButton.getX() && touchY >= startMultiButton.getY()
                    && touchX <= startMultiButton.getX() + startMultiButton.getWidth()
                    && touchY <= startMultiButton.getY() + startMultiButton.getHeight()) {
                // While showSlowNetworkMessage is true, which is its default, only the warning is
                // shown; the restart logic below runs once it is false.
                if(activity.getGameVars().getBoolPref("showSlowNetworkMessage", true)) {
                    activity.getScenes().getMainMenu().getSlowNetworkDialog().showSlowNetwork();
                }
                else {
                    // Same as single-player, but with the multi dialog, whose yes action clears
                    // the game and asks for a game id.
                    if (activity.getGameVars().getState().lastEvent != null) {
                        // need confirmation (and warning about deleting multi-player game)
                        restartMultiDialog.setVisible(true);
                        activity.getInput().setState(3);
                        activity.getScenes().getMainMenuScene().setOnSceneTouchListener(restartMultiDialog);
                    } else {
                        // immediately hide dialog if game is restarted (not active)
                        restartMultiDialog.onSecondChosen();
                    }
                }
            }
            // Only quit also checks isVisible, so a hidden quit button opens no dialog, though
            // down and move still press it.
            if(quitButton.isVisible() && touchX >= quitButton.getX() && touchY >= quitButton.getY()
                    && touchX <= quitButton.getX() + quitButton.getWidth()
                    && touchY <= quitButton.getY() + quitButton.getHeight()) {
                quitDialog.setVisible(true);
                activity.getInput().setState(3);
                activity.getScenes().getMainMenuScene().setOnSceneTouchListener(quitDialog);
            }
        }
        return false;
    }
}
