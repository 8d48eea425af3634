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

/**
 * Sets up a fresh deal from the server. It resets the UI panels, loads the state and the hands,
 * rotates seats so this client sits at board position 1, and lets the host start the first choice
 * or move.
 */
public class NewGameHandler implements a.a.c.a_2.a_3 {

    private final MainActivity activity;

    public NewGameHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object... args) {
        activity.getHud().getConnection().a("confirm");
        activity.getScenes().getDialogs().getStatusPanel().setVisible(false);
        activity.getScenes().getRoundPanel().hide();
        activity.getScenes().getTrumpPanel().hide();
        activity.getScenes().getPlayerPanel().reset();
        activity.getScenes().getLobby().hide();
        activity.getScenes().getGameSelector().reset();
        activity.getScenes().setGameMode(-1);

        JSONObject root;

        // The local state is reset first, so a parse failure does not leave the previous game's
        // state behind.
        activity.getGameVars().resetState();

        try {
            root = (JSONObject) args[0];
            activity.getGameVars().setState(activity.getCardStore().getJson()
                    .a(root.getJSONObject("runtimeVars").toString(), GameRules2.GameState.class));

            ArrayList<ArrayList<Card>> playerCards = new ArrayList<>();
            // Each hand is deserialized through an anonymous generic subclass, so the list element
            // type survives erasure.
            playerCards.add(activity.getCardStore().getJson()
                    .a(root.getJSONArray("cardsPlayer1").toString(),
                            new ru.rh1.a.a.c.a_2<ArrayList<Card>>(){}.b()));
            playerCards.add(activity.getCardStore().getJson()
                    .a(root.getJSONArray("cardsPlayer2").toString(),
                            new ru.rh1.a.a.c.a_2<ArrayList<Card>>(){}.b()));
            playerCards.add(activity.getCardStore().getJson()
                    .a(root.getJSONArray("cardsPlayer3").toString(),
                            new ru.rh1.a.a.c.a_2<ArrayList<Card>>(){}.b()));
            playerCards.add(activity.getCardStore().getJson()
                    .a(root.getJSONArray("cardsPlayer4").toString(),
                            new ru.rh1.a.a.c.a_2<ArrayList<Card>>(){}.b()));

            // Own hand goes to board slot 1. Removing it leaves the other three hands in seat
            // order for slots 2 to 4. For example, for seat 3 the remaining hands are seats 1, 2
            // and 4.
            activity.getGameBoard().setCards(1, playerCards.get(activity.getHud().getPlayerNumber() - 1));
            // remove(Object) drops the first equal list. Equal hands would remove whichever comes
            // first, which is harmless because they hold the same cards.
            playerCards.remove(playerCards.get(activity.getHud().getPlayerNumber() -1));

            for (int i = 2; i < 5; i++) {
                activity.getGameBoard().setCards(i, playerCards.get(i - 2));
            }

            activity.getHud().setNumberOfPlayers(root.getInt("numberOfPlayers"));
            activity.getHud().getPlayerNames().clear();

            JSONArray playerNames = root.getJSONArray("playerNames");
            for (int i = 0; i < playerNames.length(); i++) {
                activity.getHud().getPlayerNames().add(playerNames.getString(i));
            }

            // The own name is rotated to index 0 to match the board layout. For seat 3, the names
            // become 3, 1, 2, 4.
            if (activity.getHud().getPlayerNumber() != 1) {
                activity.getHud().getPlayerNames().add(0, activity.getHud().getPlayerNames()
                        .remove(activity.getHud().getPlayerNumber() - 1));
            }

            // Settings are replaced wholesale from the server, so this client plays under the
            // host's rules.
            activity.getHud().getSettings().clear();
            activity.getHud().getSettings().put("difficulty", root.getInt("difficulty"));
            activity.getHud().getSettings().put("game_type", root.getInt("gameType"));
            activity.getHud().getSettings().put("gameplay_kings_are_boy", root.getBoolean("kingsAreBoys"));
            activity.getHud().getSettings().put("gameplay_should_play_king", root.getBoolean("shouldPlayKing"));
        } catch (Exception e) {
            activity.getHud().resetConnection();
            activity.getScenes().getDialogs().getErrorDialog()
                    .showError(activity.getString(R.string.invalid_server_response));
            return;
        }

        activity.getScenes().clearBoard();
        activity.getScenes().getScene().setOnSceneTouchListener(activity.getMediaPlayer());
        activity.getScenes().prepareRound();
        activity.getScenes().setInteractive(true);
        activity.getScenes().clearTable();
        activity.getScenes().refreshTable();
        // The game mode is read after the settings are applied, so getIntPref presumably sees the
        // new game_type.
        activity.getScenes().setGameMode(activity.getGameVars().getIntPref("game_type", 0));
        activity.getInput().setInputMode(1);
        // Input stays locked until the host decides who acts. Below, only seat 1 is unlocked.
        activity.getGameVars().getState().userActionAllowed = false;
        activity.getScenes().setActiveScene(activity.getScenes().getScene());
        activity.getScenes().setActivePlayer(activity.getHud().toBoardPosition(
                activity.getGameVars().getState().currentPlayer));

        if (activity.getHud().getPlayerNumber() == 1) {

            // In type 1 each round starts with choosing a game. Other types go straight to the
            // first move.
            if (activity.getGameVars().getIntPref("game_type", 0) == 1) {

                PackageSelectGame packageSelectGame = new PackageSelectGame();
                packageSelectGame.gameID = activity.getHud().getGameId();
                packageSelectGame.player = activity.getGameVars().getState().currentPlayer;

                switch (activity.getGameVars().getState().currentPlayer) {

                    case 1:
                        // Player 1 chooses game
                        activity.getHud().getConnection().a("chooseGame",
                                activity.getCardStore().getJson().a(packageSelectGame));
                        break;

                    case 2:
                    case 3:
                    case 4:
                        // Other player chooses game
                        if (activity.getGameVars().getState().currentPlayer > activity.getHud().getHumanPlayers()) {
                            packageSelectGame.game = activity.getRules()
                                    .getNpcGame(activity.getGameVars().getState().currentPlayer);
                            activity.getHud().getConnection().a("gameChosen",
                                    activity.getCardStore().getJson().a(packageSelectGame));
                        } else {
                            activity.getHud().getConnection().a("chooseGame",
                                    activity.getCardStore().getJson().a(packageSelectGame));
                        }
                        break;

                }

            } else {

                switch (activity.getGameVars().getState().currentPlayer) {

                    case 1:
                        // Player 1 starts
                        activity.getScenes().setActivePlayer(1);
                        activity.getGameVars().getState().userActionAllowed = true;
                        break;

                    case 2:
                    case 3:
                    case 4:
                        // Other player starts
                        PackageMove move = new PackageMove();
                        move.gameID = activity.getHud().getGameId();
                        move.player = activity.getGameVars().getState().currentPlayer;

                        // Seats numbered above the human count are NPCs. The host plays their
                        // opening card.
                        if (activity.getGameVars().getState().currentPlayer > activity.getHud().getHumanPlayers()) {
                            // NPC moves
                            move.move = activity.getRules().getNpcMove(activity.getGameVars().getState().currentPlayer);
                            move.npc = true;
                            activity.getHud().getConnection()
                                    .a("movePlayer", activity.getCardStore().getJson().a(move));
                        } else {
                            // Remote human player is at the beginning
                            activity.getHud().getConnection()
                                    .a("moveRequest", activity.getCardStore().getJson().a(move));
                        }
                        break;

                }

            }

        }
    }

}
