/*
 * Starts a new deal on each client from the server's payload. It acknowledges the event, closes
 * the menus and dialogs, then rebuilds the local game state, the four hands, the player count, the
 * player names and a small settings map from the JSON. Hands and names are rotated so that this
 * client's own hand becomes pile 1 and its name comes first, while the other players keep server
 * order. After the table scene is redrawn and shown with input blocked, only the host (player
 * number 1) drives the first action: a game choice when game_type is 1, otherwise the first card
 * play.
 */
package ru.fenmenix.game.multiplayer.handlers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;
import ru.rh1.king.game.Card;
import ru.rh1.king.game.GameRules2;
import ru.rh1.king.game.multiplayer.packages.PackageMove;
import ru.rh1.king.game.multiplayer.packages.PackageSelectGame;

public class NewGameHandler implements io.socket.emitter.Emitter.Listener {

    private final MainActivity activity;

    public NewGameHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Object... args) {
        activity.getMultiplayerClient().getSocket().emit("confirm");
        activity.getScenes().getMainMenu().getWaitDialog().setVisible(false);
        activity.getScenes().getGameOverDialog().hide();
        activity.getScenes().getRoundOverDialog().hide();
        activity.getScenes().getGameListDialog().close();
        activity.getScenes().getTrumpDialog().hide();
        activity.getScenes().getHelpDialog().hide();
        // -1 is passed before parsing; the indicator is set again from game_type once the table is
        // rebuilt.
        activity.getScenes().showIndicator(-1);

        JSONObject root;

        // The state is reset before parsing, so if parsing fails it stays reset rather than
        // keeping the previous game's values.
        activity.getGameVars().resetState();

        try {
            root = (JSONObject) args[0];
            activity.getGameVars().setState(activity.getCardStore().getGson()
                    .fromJson(root.getJSONObject("runtimeVars").toString(), GameRules2.GameState.class));

            ArrayList<ArrayList<Card>> playerCards = new ArrayList<>();
            playerCards.add(activity.getCardStore().getGson()
                    .fromJson(root.getJSONArray("cardsPlayer1").toString(),
                            new com.google.gson.reflect.TypeToken<ArrayList<Card>>(){}.getType()));
            playerCards.add(activity.getCardStore().getGson()
                    .fromJson(root.getJSONArray("cardsPlayer2").toString(),
                            new com.google.gson.reflect.TypeToken<ArrayList<Card>>(){}.getType()));
            playerCards.add(activity.getCardStore().getGson()
                    .fromJson(root.getJSONArray("cardsPlayer3").toString(),
                            new com.google.gson.reflect.TypeToken<ArrayList<Card>>(){}.getType()));
            playerCards.add(activity.getCardStore().getGson()
                    .fromJson(root.getJSONArray("cardsPlayer4").toString(),
                            new com.google.gson.reflect.TypeToken<ArrayList<Card>>(){}.getType()));

            // Hands arrive in player order. With player number 3, pile 1 gets player 3's hand;
            // after that hand is removed from the list, piles 2, 3 and 4 get players 1, 2 and 4.
            activity.getGameBoard().setPile(1, playerCards.get(activity.getMultiplayerClient().getPlayerNumber() - 1));
            playerCards.remove(playerCards.get(activity.getMultiplayerClient().getPlayerNumber() -1));

            for (int i = 2; i < 5; i++) {
                activity.getGameBoard().setPile(i, playerCards.get(i - 2));
            }

            activity.getMultiplayerClient().setNumberOfPlayers(root.getInt("numberOfPlayers"));
            activity.getMultiplayerClient().getPlayerNames().clear();

            JSONArray playerNames = root.getJSONArray("playerNames");
            for (int i = 0; i < playerNames.length(); i++) {
                activity.getMultiplayerClient().getPlayerNames().add(playerNames.getString(i));
            }

            if (activity.getMultiplayerClient().getPlayerNumber() != 1) {
                // The same rotation is applied to names: with player number 3 and names [A, B, C,
                // D], the list becomes [C, A, B, D], matching the piles filled above.
                activity.getMultiplayerClient().getPlayerNames().add(0, activity.getMultiplayerClient().getPlayerNames()
                        .remove(activity.getMultiplayerClient().getPlayerNumber() - 1));
            }

            activity.getMultiplayerClient().getRuntimeVars().clear();
            // All four settings are required: a missing key or a wrong type throws inside the try,
            // and the whole new game is dropped with the invalid-response message.
            activity.getMultiplayerClient().getRuntimeVars().put("difficulty", root.getInt("difficulty"));
            activity.getMultiplayerClient().getRuntimeVars().put("game_type", root.getInt("gameType"));
            activity.getMultiplayerClient().getRuntimeVars().put("gameplay_kings_are_boys", root.getBoolean("kingsAreBoys"));
            activity.getMultiplayerClient().getRuntimeVars().put("gameplay_should_play_king", root.getBoolean("shouldPlayKing"));
        } catch (Exception e) {
            activity.getMultiplayerClient().reset();
            activity.getScenes().getMainMenu().getMessageDialog()
                    .show(activity.getString(R.string.invalid_server_response));
            return;
        }

        activity.getScenes().clearTable();
        // From here on, touches on the table scene go to the card touch handler.
        activity.getScenes().getTableScene().setOnSceneTouchListener(activity.getCardTouchHandler());
        activity.getScenes().clearAllCards();
        activity.getScenes().redealAll(true);
        activity.getScenes().refreshScores();
        activity.getScenes().refreshStatus();
        activity.getScenes().showIndicator(activity.getGameVars().getIntPref("game_type", 0));
        activity.getInput().setState(1);
        // Input starts blocked; among the switch cases below, only case 1 turns it back on.
        activity.getGameVars().getState().userActionAllowed = false;
        activity.getScenes().showScene(activity.getScenes().getTableScene());
        // currentPlayer is a player number; seatForPlayer converts it to this client's seat before
        // the seat is highlighted.
        activity.getScenes().selectSeat(activity.getMultiplayerClient().seatForPlayer(
                activity.getGameVars().getState().currentPlayer));

        // Only the host decides who acts first; on the other clients the handler ends here.
        if (activity.getMultiplayerClient().getPlayerNumber() == 1) {

            // With game_type 1, the starting player chooses which game is played before any card
            // is played.
            if (activity.getGameVars().getIntPref("game_type", 0) == 1) {

                PackageSelectGame packageSelectGame = new PackageSelectGame();
                packageSelectGame.gameID = activity.getMultiplayerClient().getGameID();
                packageSelectGame.player = activity.getGameVars().getState().currentPlayer;

                switch (activity.getGameVars().getState().currentPlayer) {

                    // The host's own choice is also sent to the server as "chooseGame"; no dialog
                    // is opened locally here.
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
                            // A computer-controlled player (numbered above the human count) picks
                            // through the rules, and the pick is reported directly as
                            // "gameChosen"; a human player is asked with "chooseGame" instead.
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

                switch (activity.getGameVars().getState().currentPlayer) {

                    // Seat 1 holds this client's own hand, so the host can play straight away.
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

                        // With 3 humans, currentPlayer 4 is computer-controlled: its card index
                        // comes from chooseCardForSeat and is sent with npc set, without any
                        // request.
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
