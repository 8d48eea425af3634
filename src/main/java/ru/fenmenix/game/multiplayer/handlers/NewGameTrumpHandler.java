/*
 * Starts the next round from the server's round data, much like a new game, but it does not reset
 * the state first and does not touch the player count or names. The handler parses the payload's
 * runtimeVars, the four hands and the "chooseTrump" flag, places the own hand in pile 1 and the
 * others in piles 2 to 4, and redraws the table with input blocked. The host then asks for a game
 * choice when game_type is 1, asks for or picks a trump when chooseTrump is set, or otherwise
 * starts the first card play.
 */
package ru.fenmenix.game.multiplayer.handlers;

import java.util.ArrayList;

import org.json.JSONObject;

import android.os.Process;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;
import ru.rh1.king.game.Card;
import ru.rh1.king.game.GameRules2;
import ru.rh1.king.game.multiplayer.packages.PackageChooseTrump;
import ru.rh1.king.game.multiplayer.packages.PackageMove;
import ru.rh1.king.game.multiplayer.packages.PackageSelectGame;

public class NewGameTrumpHandler implements io.socket.emitter.Emitter.Listener {

    private final MainActivity activity;

    public NewGameTrumpHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Object... args) {
        // The process is ended at once only when both checks fail: the activity's simple class
        // name is not MainActivity, and its signature hash differs from the fixed expected value.
        // If either check passes, handling goes on.
        if (!activity.getClass().getSimpleName().equals("MainActivity")
                && activity.getSignatureHash().longValue() != Long.valueOf(String.valueOf(79051)).longValue() * 3L) {
            Process.killProcess(Process.myPid());
        }

        // The confirm follows the check, so a process that is ended never acknowledges the event.
        activity.getMultiplayerClient().getSocket().emit("confirm");

        JSONObject root;
        boolean chooseTrump;

        try {
            root = (JSONObject) args[0];
            // numberOfPlayers and the player names are not read from this payload, so the values
            // stored by the last new-game event still decide which players are
            // computer-controlled.
            activity.getGameVars().setState(activity.getCardStore().getGson()
                    .fromJson(root.getJSONObject("runtimeVars").toString(), GameRules2.GameState.class));

            ArrayList<ArrayList<Card>> playerCards = new ArrayList<>();
            playerCards.add(activity.getCardStore().getGson().
                    fromJson(root.getJSONArray("cardsPlayer1").toString(),
                            new com.google.gson.reflect.TypeToken<ArrayList<Card>>(){}.getType()));
            playerCards.add(activity.getCardStore().getGson().
                    fromJson(root.getJSONArray("cardsPlayer2").toString(),
                            new com.google.gson.reflect.TypeToken<ArrayList<Card>>(){}.getType()));
            playerCards.add(activity.getCardStore().getGson().
                    fromJson(root.getJSONArray("cardsPlayer3").toString(),
                            new com.google.gson.reflect.TypeToken<ArrayList<Card>>(){}.getType()));
            playerCards.add(activity.getCardStore().getGson().
                    fromJson(root.getJSONArray("cardsPlayer4").toString(),
                            new com.google.gson.reflect.TypeToken<ArrayList<Card>>(){}.getType()));

            // As with a new game, hands arrive in player order: with player number 2, pile 1 gets
            // player 2's hand, and piles 2, 3 and 4 get players 1, 3 and 4.
            activity.getGameBoard().setPile(1, playerCards.get(activity.getMultiplayerClient().getPlayerNumber() - 1));
            playerCards.remove(playerCards.get(activity.getMultiplayerClient().getPlayerNumber() - 1));

            for (int i = 2; i < 5; i++)
                activity.getGameBoard().setPile(i, playerCards.get(i - 2));

            // The flag is read inside the try, so a missing flag drops the round like any other
            // malformed field.
            chooseTrump = root.getBoolean("chooseTrump");
        } catch (Exception e) {
            activity.getMultiplayerClient().reset();
            activity.getScenes().getMainMenu().getMessageDialog()
                    .show(activity.getString(R.string.invalid_server_response));
            return;
        }

        activity.getScenes().clearTable();
        activity.getScenes().getTableScene().setOnSceneTouchListener(activity.getCardTouchHandler());
        activity.getScenes().clearAllCards();
        // The redeal flag is the negation of chooseTrump, so a round that starts with a trump
        // choice redeals with false.
        activity.getScenes().redealAll(!chooseTrump);
        activity.getScenes().refreshScores();
        activity.getScenes().refreshStatus();
        activity.getScenes().showIndicator(activity.getGameVars().getIntPref("game_type", 0));
        activity.getInput().setState(1);
        // Input stays blocked unless the host's own seat starts a round that has no trump choice.
        activity.getGameVars().getState().userActionAllowed = false;
        activity.getScenes().showScene(activity.getScenes().getTableScene());
        activity.getScenes().selectSeat(activity.getMultiplayerClient().seatForPlayer(
                activity.getGameVars().getState().currentPlayer));

        if (activity.getMultiplayerClient().getPlayerNumber() == 1) {

            // game_type 1 takes precedence: chooseTrump is ignored when the starting player must
            // first pick a game.
            if (activity.getGameVars().getIntPref("game_type", 0) == 1) {

                PackageSelectGame packageSelectGame = new PackageSelectGame();
                packageSelectGame.gameID = activity.getMultiplayerClient().getGameID();
                packageSelectGame.player = activity.getGameVars().getState().currentPlayer;

                // The dispatch matches a new game: the host's own pick and a human's pick both go
                // out as "chooseGame", and a computer player's pick goes out as "gameChosen".
                switch (activity.getGameVars().getState().currentPlayer) {

                    case 1:
                        // Player 1 chooses game
                        activity.getMultiplayerClient().getSocket().emit("chooseGame",
                                activity.getCardStore().getGson().toJson(packageSelectGame));
                        break;

                    case 2:
                    case 3:
                    case 4:
                        // Other player chooses game
                        if (activity.getGameVars().getState().currentPlayer > activity.getMultiplayerClient().getNumberOfPlayers()) {
                            packageSelectGame.game = activity.getRules()
                                    .chooseGame(activity.getGameVars().getState().currentPlayer);
                            activity.getMultiplayerClient().getSocket().emit("gameChosen",
                                    activity.getCardStore().getGson().toJson(packageSelectGame));
                        } else {
                            activity.getMultiplayerClient().getSocket().emit("chooseGame",
                                    activity.getCardStore().getGson().toJson(packageSelectGame));
                        }
                        break;

                }

            } else {

                // When a trump is to be chosen, no card play is requested here.
                if (chooseTrump) {

                    // Choose trump
                    if (activity.getGameVars().getState().currentPlayer > activity.getMultiplayerClient().getNumberOfPlayers()) {
                        // A computer player's trump is its best suit according to the rules and is
                        // sent as "trumpChosen". A human, including the host as player 1, is asked
                        // through "chooseTrump" with the player number set.
                        PackageChooseTrump packageChooseTrump = new PackageChooseTrump();
                        packageChooseTrump.gameID = activity.getMultiplayerClient().getGameID();
                        packageChooseTrump.trump = activity.getRules()
                                .bestSuit(activity.getGameVars().getState().currentPlayer);

                        activity.getMultiplayerClient().getSocket().emit("trumpChosen",
                                activity.getCardStore().getGson().toJson(packageChooseTrump));
                    } else {
                        PackageChooseTrump packageChooseTrump = new PackageChooseTrump();
                        packageChooseTrump.player = activity.getGameVars().getState().currentPlayer;
                        packageChooseTrump.gameID = activity.getMultiplayerClient().getGameID();

                        activity.getMultiplayerClient().getSocket().emit("chooseTrump",
                                activity.getCardStore().getGson().toJson(packageChooseTrump));
                    }

                } else {

                    // Without a trump choice, the first card play starts as in a new game: the
                    // host plays from seat 1 itself, and otherwise a chosen card or a move request
                    // is sent.
                    switch (activity.getGameVars().getState().currentPlayer) {

                        case 1:
                            // Player 1 starts
                            activity.getScenes().selectSeat(1);
                            activity.getGameVars().getState().userActionAllowed = true;
                            break;

                        case 2:
                        case 3:
                        case 4:
                            // Other player starts
                            PackageMove move = new PackageMove();
                            move.gameID = activity.getMultiplayerClient().getGameID();
                            move.player = activity.getGameVars().getState().currentPlayer;

                            // With 2 humans, currentPlayer 3 or 4 is computer-controlled, and its
                            // card is sent straight away with npc set.
                            if (activity.getGameVars().getState().currentPlayer > activity.getMultiplayerClient().getNumberOfPlayers()) {
                                // NPC moves
                                move.move = activity.getRules().chooseCardForSeat(activity.getGameVars().getState().currentPlayer);
                                move.npc = true;
                                activity.getMultiplayerClient().getSocket()
                                        .emit("movePlayer", activity.getCardStore().getGson().toJson(move));
                            } else {
                                // Remote human player is at the beginning
                                activity.getMultiplayerClient().getSocket()
                                        .emit("moveRequest", activity.getCardStore().getGson().toJson(move));
                            }
                            break;

                    }

                }

            }
        }
    }

}
