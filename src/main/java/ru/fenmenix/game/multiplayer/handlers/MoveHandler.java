/*
 * Applies a card play announced by the server and, on the hosting client (player number 1),
 * decides what happens next. The payload's "player" and "move" give who played and the index of
 * the card in that player's hand. For another player's card, the card is animated from the seat
 * given by seatForPlayer to the table and moved between board piles. The host then either scores a
 * completed trick and sends "removeCards", or asks the next player for a card, choosing one itself
 * for computer-controlled players.
 */
package ru.fenmenix.game.multiplayer.handlers;

import org.json.JSONException;
import org.json.JSONObject;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;
import ru.rh1.king.game.multiplayer.packages.PackageMove;
import ru.rh1.king.game.multiplayer.packages.PackageRemoveCards;

public class MoveHandler implements io.socket.emitter.Emitter.Listener {

    private final MainActivity activity;

    public MoveHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Object... args) {
        activity.getMultiplayerClient().getSocket().emit("confirm");

        JSONObject root = (JSONObject) args[0];
        int currentPlayer;
        int move;

        try {
            currentPlayer = root.getInt("player");
            move = root.getInt("move");
        } catch (JSONException e) {
            activity.getMultiplayerClient().reset();
            activity.getScenes().getMainMenu().getMessageDialog()
                    .show(activity.getString(R.string.invalid_server_response));
            return;
        }

        activity.getScenes().getBankSprite().setVisible(true);
        int boardSeat = activity.getMultiplayerClient().seatForPlayer(currentPlayer);
        int nextPlayer = activity.getRules().nextPlayer(currentPlayer);

        // This handler takes no card out of a pile for a play by this client; only other players'
        // cards are moved here.
        if (currentPlayer != activity.getMultiplayerClient().getPlayerNumber()) {
            // If it isn't our move
            activity.getSoundPlayer().playSound(1);
            activity.getScenes().moveCardToTable(boardSeat, move);
            // get(move) must run before remove(move) so that both piles receive the same card:
            // pile -1 gets a reference and pile 0 gets the removed card. Swapping the two lines
            // would copy the card that slid into index move.
            activity.getGameBoard().getPile(-1).add(activity.getGameBoard().getPile(boardSeat).get(move));
            activity.getGameBoard().getPile(0).add(activity.getGameBoard().getPile(boardSeat).remove(move));
            activity.getScenes().layoutCards(boardSeat, true);
            activity.getScenes().selectSeat(activity.getMultiplayerClient().seatForPlayer(nextPlayer));
        }

        if (activity.getMultiplayerClient().getPlayerNumber() == 1) {

            // Four cards in pile 0 close the current trick.
            if (activity.getGameBoard().getPile(0).size() == 4) {
                // Collect cards if trick is complete

                int winner = activity.getRules().trickWinner();
                // The winner's score is updated before the state is put into the package, so the
                // server receives the post-trick scores.
                activity.getRules().scoreRound(winner);
                PackageRemoveCards packageRemoveCards = new PackageRemoveCards();
                packageRemoveCards.gameID = activity.getMultiplayerClient().getGameID();
                packageRemoveCards.player = winner;
                packageRemoveCards.runtimeVars = activity.getGameVars().getState();
                activity.getMultiplayerClient().getSocket().emit("removeCards",
                        activity.getCardStore().getGson().toJson(packageRemoveCards));

            } else {
                // Play next card if trick is incomplete

                PackageMove packageMove = new PackageMove();
                packageMove.gameID = activity.getMultiplayerClient().getGameID();
                packageMove.player = nextPlayer;

                // nextPlayer comes from the rules and uses the same numbering, so a value above
                // getNumberOfPlayers marks a computer-controlled player.
                if (nextPlayer > activity.getMultiplayerClient().getNumberOfPlayers()) {
                    // NPC moves
                    packageMove.move = activity.getRules().chooseCardForSeat(nextPlayer);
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
