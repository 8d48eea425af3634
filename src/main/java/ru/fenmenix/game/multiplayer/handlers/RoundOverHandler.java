/*
 * Collects a finished trick on each client. After acknowledging, it replaces the state with the
 * server's runtimeVars, reads the trick winner from "player", sweeps the table cards toward the
 * winner's seat and highlights that seat. On the host (player number 1), it then either adds the
 * round's scores and reports "roundOver" when the rules say the round is over, or asks the winner
 * to lead the next trick, choosing the card itself for a computer-controlled winner.
 */
package ru.fenmenix.game.multiplayer.handlers;

import java.util.ArrayList;

import org.json.JSONObject;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;
import ru.rh1.king.game.Card;
import ru.rh1.king.game.GameRules2;
import ru.rh1.king.game.multiplayer.packages.PackageGameOver;
import ru.rh1.king.game.multiplayer.packages.PackageMove;

public class RoundOverHandler implements io.socket.emitter.Emitter.Listener {

    private final MainActivity activity;

    public RoundOverHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Object... args) {
        activity.getMultiplayerClient().getSocket().emit("confirm");

        JSONObject root;
        int player;

        try {
            root = (JSONObject) args[0];
            activity.getGameVars().setState(activity.getCardStore().getGson()
                    .fromJson(root.getJSONObject("runtimeVars").toString(), GameRules2.GameState.class));
            player = root.getInt("player");
        } catch (Exception e) {
            activity.getMultiplayerClient().reset();
            activity.getScenes().getMainMenu().getMessageDialog()
                    .show(activity.getString(R.string.invalid_server_response));
            return;
        }

        activity.getScenes().refreshScores();
        // A shallow copy is passed so that clearing pile 0 two lines later leaves the list given
        // to moveCardsAway intact.
        ArrayList<Card> trickCards = (ArrayList<Card>) activity.getGameBoard().getPile(0).clone();
        activity.getScenes().moveCardsAway(activity.getMultiplayerClient().seatForPlayer(player), trickCards);
        activity.getGameBoard().getPile(0).clear();
        activity.getScenes().selectSeat(activity.getMultiplayerClient().seatForPlayer(player));

        if (activity.getMultiplayerClient().getPlayerNumber() == 1) {

            // addScores runs before the state is put into the package, so the server receives the
            // totals with this round added.
            if (activity.getRules().isOver()) {
                // If round is over
                PackageGameOver packageGameOver = new PackageGameOver();
                packageGameOver.gameID = activity.getMultiplayerClient().getGameID();
                activity.getRules().addScores();

                packageGameOver.runtimeVars = activity.getGameVars().getState();
                activity.getMultiplayerClient().getSocket().emit("roundOver",
                        activity.getCardStore().getGson().toJson(packageGameOver));
            } else {
                // If round isn't over

                PackageMove packageMove = new PackageMove();
                packageMove.gameID = activity.getMultiplayerClient().getGameID();
                // The trick winner leads: with 2 humans, a winner numbered 3 or 4 has its card
                // chosen here and sent with npc set.
                packageMove.player = player;

                if (player > activity.getMultiplayerClient().getNumberOfPlayers()) {
                    // NPC moves
                    packageMove.move = activity.getRules().chooseCardForSeat(player);
                    packageMove.npc = true;
                    activity.getMultiplayerClient().getSocket().emit("movePlayer",
                            activity.getCardStore().getGson().toJson(packageMove));
                } else {
                    // Human player
                    activity.getMultiplayerClient().getSocket().emit("moveRequest",
                            activity.getCardStore().getGson().toJson(packageMove));
                }

            }

        }
    }

}
