/*
 * Handles the server's trump event. It acknowledges the event, reads an integer trump from the
 * JSON in the first argument, stores it in the shared game state, then clears and redeals every
 * card and displays the trump. If the payload cannot be read, the multiplayer client is reset, an
 * invalid-response message is shown and nothing else changes. Only the client whose player number
 * is 1 then starts the next move, for the seat held in currentPlayer.
 */
package ru.fenmenix.game.multiplayer.handlers;

import org.json.JSONObject;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;
import ru.rh1.king.game.multiplayer.packages.PackageMove;

/**
 * Applies the trump sent by the server, then starts the next move when this client is player 1.
 */
public class ChooseTrumpHandler implements io.socket.emitter.Emitter.Listener {
    private final MainActivity activity;

    public ChooseTrumpHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Object... args) {
        PackageMove move;
        // The acknowledgement goes out before parsing, so the server gets it even when the payload
        // then proves unreadable.
        activity.getMultiplayerClient().getSocket().emit("confirm");
        int trump;
        try {
            // An empty argument list, a non-JSON argument, or a missing or non-integer trump key
            // all land in the catch below.
            JSONObject data = (JSONObject)args[0];
            trump = data.getInt("trump");
        }
        catch (Exception ex) {
            activity.getMultiplayerClient().reset();
            activity.getScenes().getMainMenu().getMessageDialog().show(
                    activity.getString(R.string.invalid_server_response));
            return;
        }
        activity.getGameVars().getState().currentTrump = trump;
        activity.getScenes().clearAllCards();
        activity.getScenes().redealAll(true);
        activity.getScenes().showTrump(trump);
        // start the next move
        if (activity.getMultiplayerClient().getPlayerNumber() == 1) {
            // A currentPlayer outside 1 to 4 matches no case, so no move is started.
            switch (activity.getGameVars().getState().currentPlayer) {
                case 1:
                    activity.getScenes().selectSeat(1);           // turn
                    activity.getGameVars().getState().userActionAllowed = true;             // player's move
                    break;

                case 2:
                case 3:
                case 4:
                    // ask for the player's move, or make it for an NPC
                    move = new PackageMove();
                    move.gameID = activity.getMultiplayerClient().getGameID();
                    move.player = activity.getGameVars().getState().currentPlayer;
                    // Seats numbered above the player count are NPCs. With 2 players, seats 3 and
                    // 4 get a card chosen here by the rules and sent as a finished move, while
                    // seat 2 is sent as a moveRequest with move left at its default of -1.
                    if (activity.getGameVars().getState().currentPlayer > activity.getMultiplayerClient().getNumberOfPlayers()) {
                        move.move = activity.getRules().chooseCardForSeat(activity.getGameVars().getState().currentPlayer);
                        move.npc = true;
                        activity.getMultiplayerClient().getSocket().emit("movePlayer",
                                activity.getCardStore().getGson().toJson(move));
                    }
                    else {
                        activity.getMultiplayerClient().getSocket().emit("moveRequest",
                                activity.getCardStore().getGson().toJson(move));
                    }
                    break;
            }
        }
    }
}
