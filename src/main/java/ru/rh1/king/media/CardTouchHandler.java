/*
 * Turns scene touches into help-button presses and card plays for the hand held in pile 1. Down
 * and move events either press the help button or lift the card under the finger by 55 units while
 * lowering the rest. An up event either opens the help dialog with the current stage's title and
 * rules or, if the card under the finger is a legal move, locks user input, plays sound 1 and
 * hands the card's index to the multiplayer client or the local handler. Returning true consumes
 * the event.
 */
package ru.rh1.king.media;

import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;

import ru.rh1.king.MainActivity;
import ru.rh1.king.game.Card;

/**
 * Handles touches on the player's hand (set 1) and on the help button. A card lifts on press or
 * drag and is played on release.
 */
public class CardTouchHandler implements IOnSceneTouchListener {
    private final MainActivity activity;

    public CardTouchHandler(MainActivity game) {
        this.activity = game;
    }

    /* Actual event handling. */
    @Override
    public boolean onSceneTouchEvent(Scene pScene, TouchEvent event) {
        boolean handled = false;
        float x = event.getX();
        float y = event.getY();
        // 196 is the full hit width of one card; it is used as is when the hand holds at most one
        // card.
        float width = 196f;

        // With two or more cards, the hit width shrinks to the horizontal step between the first
        // two cards, so each overlapped card is hit only on its visible strip; e.g. cards at x 100
        // and 160 give a width of 60.
        if (activity.getGameBoard().getPile(1).size() > 1) {
            width = activity.getGameBoard().getPile(1).get(1).pic.getX() - activity.getGameBoard().getPile(1).get(0).pic.getX();
        }

        /* Handle touch down and move events */
        if (event.isActionDown() || event.isActionMove()) {
            // The help test uses strict bounds; a press there returns at once, so no card is
            // lifted in the same event.
            if (x > activity.getScenes().getHelpButton().getX() && y > activity.getScenes().getHelpButton().getY() && x < activity.getScenes().getHelpButton().getX() + activity.getScenes().getHelpButton().getWidth() && y < activity.getScenes().getHelpButton().getY() + activity.getScenes().getHelpButton().getHeight()) {
                /* Help button was pressed */
                activity.getScenes().getHelpButton().press();
                return true;
            } else {
                activity.getScenes().getHelpButton().release();
            }

            // While userActionAllowed is false, only the help button reacts to down and move
            // events.
            if (activity.getGameVars().getState().userActionAllowed) {
                int index = 0;
                // index counts every card, including those without a picture, so it always matches
                // the card's position in the pile.
                for (Card card : activity.getGameBoard().getPile(1)) {
                    /* The last card is hit over its full width */
                    if (index + 1 == activity.getGameBoard().getPile(1).size())
                        width = 196f;

                    if (card.pic != null) {
                        // Each card is lowered before its own test, so the hit zone is measured
                        // from the table top, never from the lifted position.
                        card.pic.setY(activity.getScenes().getTableTop());
                        card._shadow.setY(activity.getScenes().getTableTop());

                        // The hit box is width wide and 300 units tall from the card's top-left
                        // corner; the first card in pile order that contains the point wins.
                        if (x >= card.pic.getX() && y >= card.pic.getY() && x <= card.pic.getX() + width && y <= card.pic.getY() + 300f) {
                            // Vibrates only on the first press, not on every move while sliding.
                            if (event.isActionDown())
                                activity.getVibratorHelper().vibrate(50);

                            card.pic.setY(activity.getScenes().getTableTop() - 55f);
                            card._shadow.setY(activity.getScenes().getTableTop() - 55f);

                            // Lowers every other card, so at most one card stays lifted as the
                            // finger slides across the hand.
                            for (Card card1 : activity.getGameBoard().getPile(1)) {
                                if (!card.equals(card1)) {
                                    card1.pic.setY(activity.getScenes().getTableTop());
                                    card1._shadow.setY(activity.getScenes().getTableTop());
                                }
                            }

                            return true;
                        }
                    }

                    index++;
                }
            }
        }
        if (event.isActionUp()) {
            /* Reset the state of the help button */
            activity.getScenes().getHelpButton().release();
            /* Check if the touch was released over the help button */
            if (x > activity.getScenes().getHelpButton().getX() && y > activity.getScenes().getHelpButton().getY() && x < activity.getScenes().getHelpButton().getX() + activity.getScenes().getHelpButton().getWidth() && y < activity.getScenes().getHelpButton().getY() + activity.getScenes().getHelpButton().getHeight()) {
                /* Help button was released */
                activity.getScenes().getHelpDialog().show(
                        activity.getGameVars().getStageTitle(activity.getGameVars().getState().currentGame),
                        activity.getGameVars().getStageRules(activity.getGameVars().getState().currentGame));
                handled = true;
            } else {
                if (activity.getGameVars().getState().userActionAllowed) {
                    int i = 0;
                    for (Card card : activity.getGameBoard().getPile(1)) {
                        if (card.pic != null) {
                            card.pic.setY(activity.getScenes().getTableTop());
                            card._shadow.setY(activity.getScenes().getTableTop());

                            // The last card is tested over the full 196 units, because only it is
                            // not covered by a neighbour.
                            if (i + 1 == activity.getGameBoard().getPile(1).size())
                                width = 196f;

                            if (x >= card.pic.getX() && y >= card.pic.getY() && x <= card.pic.getX() + width && y <= card.pic.getY() + 300f) {
                                // A hit on an illegal card does not return; the loop goes on and
                                // the method ends with false.
                                if (activity.getRules().isLegalMove(1, i)) {
                                    // Cleared before the move is sent, so further touches cannot
                                    // play a second card; nothing in this class sets it back to
                                    // true.
                                    activity.getGameVars().getState().userActionAllowed = false;
                                    activity.getSoundPlayer().playSound(1);

                                    // With useRuntimeVars set, the move goes to the multiplayer
                                    // client; otherwise the card index is posted to the local
                                    // handler with no delay.
                                    if (activity.getGameVars().useRuntimeVars)
                                        activity.getMultiplayerClient().playMove(i);
                                    else
                                        activity.getHandler().postDelayed("do_move_player", i, 0, 0l);

                                    return true;
                                }
                            }
                        }
                        i++;
                    }
                }
            }
        }

        return handled;
    }
}
