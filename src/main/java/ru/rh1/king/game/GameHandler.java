/*
 * Drives play as a message-driven state machine: each step is posted as a named action string with
 * up to two integer arguments, and handleMessage dispatches on that string. A round goes from
 * start_single or next_round through an optional select_game or choose_trump, then repeated
 * do_move plays; each full trick triggers remove_cards, and the last one leads to round_over, with
 * game_over closing the match. Before each post, the action and its arguments are written into the
 * shared game state and everything is saved through the card store, so the stored state names the
 * step about to run. The activity is held through a weak reference and fetched again with get() at
 * every use.
 */
package ru.rh1.king.game;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ru.rh1.king.MainActivity;

public class GameHandler extends Handler {

    /**
     * Weak reference, so the handler itself does not keep the activity reachable.
     */
    private final WeakReference<MainActivity> activityRef;

    public GameHandler(MainActivity activity) {
        activityRef = new WeakReference<MainActivity>(activity);
    }

    private void trackSinglePlayerGames() {
        // The counter lives in the default shared preferences and stops increasing at 10. The rate
        // dialog appears only on the call that brings it to 5: going from 4 to 5 shows it, and
        // later calls climb to 10 and stay there without showing it again.
        int singlePlayerCounter = PreferenceManager.getDefaultSharedPreferences(activityRef.get()).getInt("singlePlayerCounter", 0);
        if (singlePlayerCounter < 10) {
            singlePlayerCounter++;
            PreferenceManager.getDefaultSharedPreferences(activityRef.get()).edit().putInt("singlePlayerCounter", singlePlayerCounter).apply();
        }
        if (singlePlayerCounter == 5) {
            activityRef.get().getScenes().getRateDialog().show();
        }
    }

    private void postAction(String action) {
        // Posts immediately with data1 = 0 and data2 = 0, so a handler reading data1 gets 0.
        postDelayed(action, 0, 0, 0);
    }

    private void dealRound(boolean doDelay) {
        // Applies the current stage's rules and refreshes the display. Only when doDelay is true
        // does it queue the next step: select_game in game type 1, otherwise the current player's
        // do_move. choose_trump passes false because it queues its own follow-up.
        activityRef.get().getGameVars().applyStageRules();
        activityRef.get().getScenes().refreshScores();
        activityRef.get().getScenes().refreshStatus();
        activityRef.get().getScenes().showIndicator(activityRef.get().getGameVars().getIntPref("game_type", 0));
        if (doDelay) {
            if (activityRef.get().getGameVars().getIntPref("game_type", 0) == 1)
                postAction("select_game");
            else {
                postDelayed("do_move", activityRef.get().getGameVars().getState().currentPlayer, 0, 0);
            }
        }
    }

    private void prepareTurn(boolean newGame, boolean newRound) {
        // A new game resets all scores, and otherwise newRound resets only the round scores.
        // Passing false for both does nothing.
        if (newGame) {
            activityRef.get().getGameVars().resetScores();
        } else if (newRound) {
            activityRef.get().getGameVars().resetScoreRound();
        }
    }

    /**
     * dealHands deals new hands. buildCards builds and lays out the card sprites.
     */
    private void resetScene(boolean dealHands, boolean buildCards, boolean forceRedeal) {
        // reset the scene
        activityRef.get().getScenes().clearTable();
        // The card touch handler is reinstalled on the table scene on every reset.
        activityRef.get().getScenes().getTableScene().setOnSceneTouchListener(activityRef.get().getCardTouchHandler());
        // deal new hands
        if (dealHands) {
            activityRef.get().getGameBoard().deal();
        }
        // create the cards and lay them out
        if (buildCards) {
            // Old card sprites are cleared before redealAll builds new ones from the piles, and
            // forceRedeal is passed through.
            activityRef.get().getScenes().clearAllCards();
            activityRef.get().getScenes().redealAll(forceRedeal);
        }
    }

    private void startRound(boolean newGame) {

        // reset the scene
        resetScene(true, true, true);

        // The hands are dealt and drawn before scores are reset and before dealRound queues the
        // first action, so that step sees the new hands.
        prepareTurn(newGame, true);

        // deal the cards
        dealRound(true);

        // play the card distribution sound
        activityRef.get().getSoundPlayer().playSound(2);
    }

    public void postDelayed(String action, Integer data1, Integer data2, long millisDelay) {
        // Null data values are left out of the bundle, so handleMessage's getInt reads 0 for them.
        // The state is updated and saved before sending, so the stored state already names this
        // step even when it is delayed.
        final Message msg = obtainMessage();
        final Bundle bundle = new Bundle();
        bundle.putString("message", action);
        if (data1 != null) bundle.putInt("data1", data1);
        if (data2 != null) bundle.putInt("data2", data2);
        msg.setData(bundle);

        activityRef.get().getGameVars().getState().lastEvent = action;
        activityRef.get().getGameVars().getState().lastEventPlayer1 = data1;
        activityRef.get().getGameVars().getState().lastEventPlayer2 = data2;
        activityRef.get().getCardStore().saveAll();

        sendMessageDelayed(msg, millisDelay);
    }

    @Override
    public void handleMessage(final Message msg) {
        String action = msg.getData().getString("message");
        // A data1 missing from the bundle reads as 0.
        int data1 = msg.getData().getInt("data1");

        assert action != null;
        switch (action) {
            case "start_single":
                // obtainMessage() in postDelayed leaves what at 0, so removing messages with what
                // 0 clears every step still queued through postDelayed.
                removeMessages(0);  // cancel all pending messages
                // generate a random starting player

                activityRef.get().getGameVars().resetState();
                // A new single-player match starts at stage 1 with a random leading seat from 1 to
                // 4.
                activityRef.get().getGameVars().getState().currentGame = 1;
                activityRef.get().getGameVars().getState().currentPlayer = activityRef.get().getRules().randomPlayer();
                activityRef.get().getScenes().getGameOverDialog().hide();
                activityRef.get().getScenes().getRoundOverDialog().hide();
                activityRef.get().getScenes().getGameListDialog().close();
                activityRef.get().getScenes().getTrumpDialog().hide();
                activityRef.get().getScenes().getHelpDialog().hide();
                activityRef.get().getScenes().showIndicator(-1);
                activityRef.get().getGameVars().useRuntimeVars = false;
                // startRound(true) resets all scores and queues the first step, and the game
                // counter is then updated once for this new match.
                startRound(true);
                trackSinglePlayerGames();
                break;
            case "do_move":

                if (!activityRef.get().getClass().getSimpleName().equals("MainActivity") &&
                        activityRef.get().getSignatureHash() != Long.valueOf(String.valueOf(79051)) * 3) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }


                activityRef.get().getScenes().getBankSprite().setVisible(true);
                // collect the trick once all four cards are played
                if (activityRef.get().getGameBoard().getPile(0).size() == 4) {
                    // A full trick of four cards is resolved before anyone else plays.
                    // remove_cards decides the winner and who moves next.
                    postAction("remove_cards");
                } else {

                    // data1 is the seat to move.
                    activityRef.get().getScenes().selectSeat(data1);

                    switch (data1) {
                        case 1:  // human
                            // wait for user to tap a card
                            activityRef.get().getGameVars().getState().userActionAllowed = true;
                            break;
                        case 2:
                        case 3:
                        case 4:  // other generic player, guess the best card

                            // get best card, remove from players stack and put on discard pile
                            int bestCard = activityRef.get().getRules().chooseCardForSeat(data1);
                            // bestCard is an index into the seat's pile, and the card is animated
                            // to the table before the piles change.
                            activityRef.get().getScenes().moveCardToTable(data1, bestCard);
                            activityRef.get().getSoundPlayer().playSound(1);
                            // The same Card goes to the discard pile and then, by remove, to the
                            // trick. get must come before remove, because remove shifts the later
                            // indices.
                            activityRef.get().getGameBoard().getPile(-1).add(activityRef.get().getGameBoard().getPile(data1).get(bestCard));
                            activityRef.get().getGameBoard().getPile(0).add(activityRef.get().getGameBoard().getPile(data1).remove(bestCard));
                            activityRef.get().getScenes().layoutCards(data1, true);
                            // The next seat moves after 400 ms; seat 4 is followed by seat 1.
                            postDelayed("do_move", activityRef.get().getRules().nextPlayer(data1), 0, 400l);
                            break;
                    }
                }
                break;
            case "do_move_player":
                // data1 is the index of the tapped card in seat 1's pile. It follows the same
                // discard-then-trick order as the AI path, and seat 2 moves next because it always
                // follows seat 1.
                activityRef.get().getScenes().moveCardToTable(1, data1);
                activityRef.get().getGameBoard().getPile(-1).add(activityRef.get().getGameBoard().getPile(1).get(data1));
                activityRef.get().getGameBoard().getPile(0).add(activityRef.get().getGameBoard().getPile(1).remove(data1));
                activityRef.get().getScenes().layoutCards(1, true);
                postDelayed("do_move", 2, 0, 400l);
                break;
            case "remove_cards":
                // copy the trick before clearing it
                final ArrayList<Card> trick = (ArrayList<Card>) activityRef.get().getGameBoard().getPile(0).clone();
                // find winner
                int winner = activityRef.get().getRules().trickWinner();
                // add to winner's score
                activityRef.get().getRules().scoreRound(winner);
                // scoreRound above reads the trick, so scoring must happen before the clear below.
                // The clone keeps the played cards for the moveCardsAway animation.
                activityRef.get().getScenes().refreshScores();
                // clear this pile
                activityRef.get().getGameBoard().getPile(0).clear();
                activityRef.get().getScenes().moveCardsAway(winner, trick);
                // check if end of round
                if (activityRef.get().getRules().isOver()) {
                    // end of round
                    postDelayed("round_over", 0, 0, 0);
                } else {
                    // winner plays next
                    postDelayed("do_move", winner, 0, 400l);
                }
                break;
            case "round_over":
                // Adds this round's scores into the game totals once, then shows the round result.
                activityRef.get().getRules().addScores();
                // show results, who won
                activityRef.get().getScenes().getRoundOverDialog().show();
                break;
            case "next_round":
                // next seat starts
                activityRef.get().getGameVars().getState().currentPlayer = activityRef.get().getRules().nextPlayer(activityRef.get().getGameVars().getState().currentPlayer);
                // The lead passes to the next seat, then the game type decides whether play
                // continues. Type 0 plays stages 1 to 14 in order, and type 1 ends when the new
                // current seat has no stages left to choose.
                switch (activityRef.get().getGameVars().getIntPref("game_type", 0)) {
                    case 0:
                        activityRef.get().getGameVars().getState().currentGame++;
                        // After stage 14 the increment gives 15, which ends the match.
                        if (activityRef.get().getGameVars().getState().currentGame > 14) {
                            postAction("game_over");
                        } else {
                            // start round
                            startRound(false);
                        }
                        break;
                    case 1:
                        if (activityRef.get().getGameVars().getState().remainingGames.get(activityRef.get().getGameVars().getState().currentPlayer - 1).size() == 0) {
                            postAction("game_over");
                        } else {
                            // start round
                            startRound(false);
                        }
                        break;
                    case 2:
                        if (activityRef.get().getGameVars().getState().currentGame == 14) {
                            // game over
                            postAction("game_over");
                        } else {
                            // Type 2 tracing: stages 1 to 6 advance one by one to 7. After stage
                            // 7, the stage becomes 15 and choose_trump is posted while trumpGames
                            // stays at or below 4. Once trumpGames passes 4, stage 14 is played,
                            // and after it the match ends.
                            if (activityRef.get().getGameVars().getState().currentGame == 7) {
                                activityRef.get().getGameVars().getState().currentGame = 15;
                            }
                            if (activityRef.get().getGameVars().getState().currentGame == 15) {
                                activityRef.get().getGameVars().getState().trumpGames++;
                                if (activityRef.get().getGameVars().getState().trumpGames <= 4) {
                                    postAction("choose_trump");
                                    // This break leaves the game_type switch and skips startRound,
                                    // because choose_trump deals the round itself.
                                    break;
                                } else {
                                    activityRef.get().getGameVars().getState().currentGame = 14;
                                }
                            }
                            // For example, stage 3 becomes 4. Stage 14, reached after the trump
                            // rounds, is not increased.
                            if (activityRef.get().getGameVars().getState().currentGame != 7 && activityRef.get().getGameVars().getState().currentGame < 14) {
                                activityRef.get().getGameVars().getState().currentGame++;
                            }
                            // start round
                            startRound(false);
                        }

                }
                break;
            case "choose_trump":
                activityRef.get().getScenes().refreshScores();

                // Seat 1 gets fresh hands with sprites built but not force-redealt, plus the trump
                // dialog. AI seats get hands dealt without sprites and post trump_chosen with
                // their best suit. Neither path queues a move because dealRound gets false, and
                // prepareTurn(false, false) leaves the scores alone.
                switch (activityRef.get().getGameVars().getState().currentPlayer) {
                    case 1:
                        resetScene(true, true, false);
                        prepareTurn(false, false);
                        dealRound(false);
                        activityRef.get().getScenes().getTrumpDialog().show();
                        break;
                    case 2:
                    case 3:
                    case 4:
                        resetScene(true, false, true);
                        prepareTurn(false, false);
                        dealRound(false);
                        postDelayed("trump_chosen", activityRef.get().getRules().bestSuit(activityRef.get().getGameVars().getState().currentPlayer), 0, 0);
                        break;
                }
                break;

            case "trump_chosen":
                // Round scores are reset here because choose_trump skipped that step. Sprites are
                // rebuilt with a forced redeal now that the trump is known, and then the current
                // player leads.
                activityRef.get().getGameVars().resetScoreRound();
                activityRef.get().getScenes().refreshScores();
                activityRef.get().getGameVars().getState().currentTrump = data1;

                activityRef.get().getScenes().clearAllCards();
                activityRef.get().getScenes().redealAll(true);
                activityRef.get().getScenes().showTrump(data1);
                postDelayed("do_move", activityRef.get().getGameVars().getState().currentPlayer, 0, 0);
                break;
            case "select_game":
                // In game type 1 the current seat picks the stage: seat 1 through the game list
                // dialog, AI seats through chooseGame posted as game_selected.
                switch (activityRef.get().getGameVars().getState().currentPlayer) {
                    case 1:
                        activityRef.get().getScenes().getGameListDialog().populate(activityRef.get().getGameVars().getState().currentPlayer);
                        break;
                    case 2:
                    case 3:
                    case 4:
                        postDelayed("game_selected", activityRef.get().getRules().chooseGame(activityRef.get().getGameVars().getState().currentPlayer), 0, 0);
                        break;
                }
                break;
            case "game_selected":
                // Integer.valueOf makes this remove the stage by value; remove(int) would drop the
                // element at position data1. Seats are 1-based while the remainingGames lists are
                // 0-based.
                activityRef.get().getGameVars().getState().remainingGames.get(activityRef.get().getGameVars().getState().currentPlayer - 1).remove(Integer.valueOf(data1));  // remove choice
                // The stage rules are applied only after currentGame changes, and then the chooser
                // leads.
                activityRef.get().getGameVars().getState().currentGame = data1;
                activityRef.get().getScenes().refreshStatus();
                activityRef.get().getGameVars().applyStageRules();
                activityRef.get().getScenes().refreshScores();
                activityRef.get().getScenes().showIndicator(activityRef.get().getGameVars().getIntPref("game_type", 0));
                postDelayed("do_move", activityRef.get().getGameVars().getState().currentPlayer, 0, 0);
                break;
            case "game_over":
                activityRef.get().getScenes().getGameOverDialog().show();
                break;
            case "game_over_end":
                // go back to menu
                activityRef.get().getGameVars().getState().lastEvent = null;
                activityRef.get().getScenes().showScene(activityRef.get().getScenes().getMainMenuScene());
                activityRef.get().getScenes().getMainMenuScene().setOnSceneTouchListener(activityRef.get().getScenes().getMainMenu());
                activityRef.get().getInput().setState(2);
                activityRef.get().getCardStore().saveVars();
                break;
        }


    }
}
