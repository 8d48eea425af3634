/*
 * Reacts to the server naming the game the current player picked. It acknowledges the event, reads
 * the integer "game" from the first argument's JSON, records it in the shared game state, and
 * redraws status and scores. If the first argument is not a JSONObject, or the field is missing or
 * not an integer, it resets the multiplayer client and shows an error instead. Only the client
 * whose player number is 1 goes on to start play, either by enabling its own input or by sending
 * the first move request for player 2, 3 or 4.
 */
package ru.fenmenix.game.multiplayer.handlers;

import org.json.JSONObject;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;
import ru.rh1.king.game.multiplayer.packages.PackageMove;

public class GameIdHandler implements io.socket.emitter.Emitter.Listener {

    private final MainActivity activity;

    public GameIdHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Object... args) {
        activity.getMultiplayerClient().getSocket().emit("confirm");

        int gameId;
        try {
            gameId = ((JSONObject) args[0]).getInt("game");
        } catch (Exception e) {
            activity.getMultiplayerClient().reset();
            activity.getScenes().getMainMenu().getMessageDialog()
                    .show(activity.getString(R.string.invalid_server_response));
            return;
        }

        // Integer.valueOf makes this remove(Object), so it deletes the value rather than an index:
        // with remainingGames [1, 5, 9] and game 5, the list becomes [1, 9]. The list for
        // currentPlayer 2 sits at index 1.
        activity.getGameVars().getState().remainingGames.get(activity.getGameVars().getState().currentPlayer - 1).remove(Integer.valueOf(gameId));
        activity.getGameVars().getState().currentGame = gameId;
        activity.getScenes().refreshStatus();
        // The stage rules are applied after currentGame is set, so they see the newly chosen game.
        activity.getGameVars().applyStageRules();
        activity.getScenes().refreshScores();

        if (activity.getMultiplayerClient().getPlayerNumber() == 1) {

            switch (activity.getGameVars().getState().currentPlayer) {

                case 1:
                    // Player 1 starts
                    activity.getScenes().selectSeat(1);
                    activity.getGameVars().getState().userActionAllowed = true;
                    break;
                case 2:
                case 3:
                case 4:
                    PackageMove move = new PackageMove();
                    move.gameID = activity.getMultiplayerClient().getGameID();
                    move.player = activity.getGameVars().getState().currentPlayer;

                    // Players numbered above the count of human players are computer-controlled:
                    // with 2 humans, player 3 gets a card chosen here, sent with npc set.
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
