package ru.fenmenix.game.multiplayer.handlers;

import java.util.ArrayList;

import org.json.JSONObject;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;
import ru.rh1.king.game.Card;
import ru.rh1.king.game.GameRules2;
import ru.rh1.king.game.multiplayer.packages.PackageGameOver;
import ru.rh1.king.game.multiplayer.packages.PackageMove;

/**
 * Replaces the state, collects the finished trick toward the winner and, on the host, either ends
 * the round or requests the winner's next lead.
 */
public class RoundOverHandler implements a.a.c.a_2.a_3 {

    private final MainActivity activity;

    public RoundOverHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object... args) {
        activity.getHud().getConnection().a("confirm");

        JSONObject root;
        int player;

        try {
            root = (JSONObject) args[0];
            // The state is replaced before the winner id is read. If the player key is missing,
            // the state is already overwritten when the error path runs.
            activity.getGameVars().setState(activity.getCardStore().getJson()
                    .a(root.getJSONObject("runtimeVars").toString(), GameRules2.GameState.class));
            player = root.getInt("player");
        } catch (Exception e) {
            activity.getHud().resetConnection();
            activity.getScenes().getDialogs().getErrorDialog()
                    .showError(activity.getString(R.string.invalid_server_response));
            return;
        }

        activity.getScenes().clearTable();
        // A copy is passed for the animation, because the live trick list is cleared right after.
        ArrayList<Card> trickCards = (ArrayList<Card>) activity.getGameBoard().getCards(0).clone();
        activity.getScenes().collectTrick(activity.getHud().toBoardPosition(player), trickCards);
        activity.getGameBoard().getCards(0).clear();
        // The trick winner leads next, so the winner becomes the active player.
        activity.getScenes().setActivePlayer(activity.getHud().toBoardPosition(player));

        if (activity.getHud().getPlayerNumber() == 1) {

            if (activity.getRules().isRoundOver()) {
                // If round is over
                PackageGameOver packageGameOver = new PackageGameOver();
                packageGameOver.gameID = activity.getHud().getGameId();
                // Scores are counted before the state is attached, so the roundOver packet carries
                // the final totals.
                activity.getRules().countScores();

                packageGameOver.runtimeVars = activity.getGameVars().getState();
                activity.getHud().getConnection().a("roundOver",
                        activity.getCardStore().getJson().a(packageGameOver));
            } else {
                // If round isn't over

                PackageMove packageMove = new PackageMove();
                packageMove.gameID = activity.getHud().getGameId();
                packageMove.player = player;

                // Seats numbered above the human count are NPCs. The host supplies their lead card
                // itself.
                if (player > activity.getHud().getHumanPlayers()) {
                    // NPC moves
                    packageMove.move = activity.getRules().getNpcMove(player);
                    packageMove.npc = true;
                    activity.getHud().getConnection().a("movePlayer",
                            activity.getCardStore().getJson().a(packageMove));
                } else {
                    // Human player
                    activity.getHud().getConnection().a("moveRequest",
                            activity.getCardStore().getJson().a(packageMove));
                }

            }

        }
    }

}
