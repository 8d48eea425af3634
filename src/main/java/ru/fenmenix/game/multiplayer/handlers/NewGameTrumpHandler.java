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

/**
 * Same setup as a new deal, except that the packet also says whether this round begins with
 * choosing a trump.
 */
public class NewGameTrumpHandler implements a.a.c.a_2.a_3 {

    private final MainActivity activity;

    public NewGameTrumpHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object... args) {
        if (!activity.getClass().getSimpleName().equals("MainActivity")
                && activity.getSignatureHash().longValue() != Long.valueOf(String.valueOf(79051)).longValue() * 3L) {
            Process.killProcess(Process.myPid());
        }

        // Acknowledge before parsing. A bad payload then resets the connection.
        activity.getHud().getConnection().a("confirm");

        JSONObject root;
        boolean chooseTrump;

        try {
            root = (JSONObject) args[0];
            activity.getGameVars().setState(activity.getCardStore().getJson()
                    .a(root.getJSONObject("runtimeVars").toString(), GameRules2.GameState.class));

            ArrayList<ArrayList<Card>> playerCards = new ArrayList<>();
            playerCards.add(activity.getCardStore().getJson().
                    a(root.getJSONArray("cardsPlayer1").toString(),
                            new ru.rh1.a.a.c.a_2<ArrayList<Card>>(){}.b()));
            playerCards.add(activity.getCardStore().getJson().
                    a(root.getJSONArray("cardsPlayer2").toString(),
                            new ru.rh1.a.a.c.a_2<ArrayList<Card>>(){}.b()));
            playerCards.add(activity.getCardStore().getJson().
                    a(root.getJSONArray("cardsPlayer3").toString(),
                            new ru.rh1.a.a.c.a_2<ArrayList<Card>>(){}.b()));
            playerCards.add(activity.getCardStore().getJson().
                    a(root.getJSONArray("cardsPlayer4").toString(),
                            new ru.rh1.a.a.c.a_2<ArrayList<Card>>(){}.b()));

            // Own hand goes to board slot 1, and the other three keep seat order in slots 2 to 4.
            activity.getGameBoard().setCards(1, playerCards.get(activity.getHud().getPlayerNumber() - 1));
            playerCards.remove(playerCards.get(activity.getHud().getPlayerNumber() - 1));

            for (int i = 2; i < 5; i++)
                activity.getGameBoard().setCards(i, playerCards.get(i - 2));

            // Read inside the try block, so a missing flag fails the whole setup instead of
            // defaulting.
            chooseTrump = root.getBoolean("chooseTrump");
        } catch (Exception e) {
            activity.getHud().resetConnection();
            activity.getScenes().getDialogs().getErrorDialog()
                    .showError(activity.getString(R.string.invalid_server_response));
            return;
        }

        activity.getScenes().clearBoard();
        activity.getScenes().getScene().setOnSceneTouchListener(activity.getMediaPlayer());
        activity.getScenes().prepareRound();
        // The board stays non-interactive while a trump still has to be chosen.
        activity.getScenes().setInteractive(!chooseTrump);
        activity.getScenes().clearTable();
        activity.getScenes().refreshTable();
        activity.getScenes().setGameMode(activity.getGameVars().getIntPref("game_type", 0));
        activity.getInput().setInputMode(1);
        activity.getGameVars().getState().userActionAllowed = false;
        activity.getScenes().setActiveScene(activity.getScenes().getScene());
        activity.getScenes().setActivePlayer(activity.getHud().toBoardPosition(
                activity.getGameVars().getState().currentPlayer));

        if (activity.getHud().getPlayerNumber() == 1) {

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

                // The trump choice precedes any move. An NPC trump is decided by the host, and a
                // human seat is sent a chooseTrump request carrying its player number.
                if (chooseTrump) {

                    // Choose trump
                    if (activity.getGameVars().getState().currentPlayer > activity.getHud().getHumanPlayers()) {
                        PackageChooseTrump packageChooseTrump = new PackageChooseTrump();
                        packageChooseTrump.gameID = activity.getHud().getGameId();
                        packageChooseTrump.trump = activity.getRules()
                                .getNpcTrump(activity.getGameVars().getState().currentPlayer);

                        activity.getHud().getConnection().a("trumpChosen",
                                activity.getCardStore().getJson().a(packageChooseTrump));
                    } else {
                        PackageChooseTrump packageChooseTrump = new PackageChooseTrump();
                        packageChooseTrump.player = activity.getGameVars().getState().currentPlayer;
                        packageChooseTrump.gameID = activity.getHud().getGameId();

                        activity.getHud().getConnection().a("chooseTrump",
                                activity.getCardStore().getJson().a(packageChooseTrump));
                    }

                } else {

                    // With no trump to choose, seat 1 starts locally, or the host sends the first
                    // move for another seat.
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

}
