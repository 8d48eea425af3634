/*
 * Runs when the server asks for the next round's data. It advances currentGame according to
 * game_type and ends the whole game when the sequence or the remaining games run out. Otherwise it
 * deals, passes the turn to the next player and sends the new hands with the state as "roundData".
 * Every path through call sends either "gameOver" through sendGameOver or "roundData".
 */
package ru.fenmenix.game.multiplayer.handlers;

import ru.rh1.king.MainActivity;
import ru.rh1.king.game.multiplayer.packages.PackageGameOver;
import ru.rh1.king.game.multiplayer.packages.PackageRoundData;

public class RoundDataHandler implements io.socket.emitter.Emitter.Listener {

    private final MainActivity activity;

    public RoundDataHandler(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Round scores are reset before the state is referenced by the package, so the final
     * "gameOver" carries cleared round scores.
     */
    private void sendGameOver() {
        PackageGameOver packageGameOver = new PackageGameOver();
        packageGameOver.gameID = activity.getMultiplayerClient().getGameID();
        activity.getGameVars().resetScoreRound();

        packageGameOver.runtimeVars = activity.getGameVars().getState();
        activity.getMultiplayerClient().getSocket().emit("gameOver",
                activity.getCardStore().getGson().toJson(packageGameOver));
    }

    @Override
    public void call(Object... args) {
        activity.getMultiplayerClient().getSocket().emit("confirm");

        boolean chooseTrump = false;
        int gameType = activity.getGameVars().getIntPref("game_type", 0);

        switch (gameType) {

            case 0:
                // Game type 0 plays the games in order: after game 14, the increment gives 15 and
                // the game ends.
                activity.getGameVars().getState().currentGame++;
                if (activity.getGameVars().getState().currentGame > 14) {
                    sendGameOver();
                    return;
                } else break;

            case 1:
                break;

            case 2:
                // In game type 2, currentGame steps up by one and, from 6, reaches 7. The next
                // pass turns 7 into 15, and each pass at 15 increments trumpGames: while
                // trumpGames is 4 or less, chooseTrump is set and the game stays 15. Once
                // trumpGames exceeds 4, the game becomes 14, which is never stepped further, so
                // the next call ends the game.
                if (activity.getGameVars().getState().currentGame == 14) {
                    sendGameOver();
                    return;
                }

                if (activity.getGameVars().getState().currentGame == 7) {
                    activity.getGameVars().getState().currentGame = 15;
                }

                if (activity.getGameVars().getState().currentGame == 15) {
                    activity.getGameVars().getState().trumpGames++;
                    if (activity.getGameVars().getState().trumpGames > 4) {
                        activity.getGameVars().getState().currentGame = 14;
                    } else {
                        chooseTrump = true;
                    }
                }

                // Only rounds without a trump choice advance, and never beyond 14.
                if (!chooseTrump) {
                    if (activity.getGameVars().getState().currentGame != 7) {
                        if (activity.getGameVars().getState().currentGame < 14) {
                            activity.getGameVars().getState().currentGame++;
                        }
                    }
                }

                break;

        }

        // Remaining games are only checked for game types 1 and 2; the round's scores were
        // already added when the round ended
        if (gameType == 1 || gameType == 2) {

            if (activity.getGameVars().getState().remainingGames.get(0).size() == 0 &&
                    activity.getGameVars().getState().remainingGames.get(1).size() == 0 &&
                    activity.getGameVars().getState().remainingGames.get(2).size() == 0 &&
                    activity.getGameVars().getState().remainingGames.get(3).size() == 0) {

                sendGameOver();
                return;

            }

        }

        // The deal and the turn change come after every game-over check, so a finished game is
        // reported without a fresh deal.
        activity.getGameBoard().deal();

        // applyStageRules runs after both currentGame and currentPlayer are updated, and round
        // scores are cleared before the state is sent.
        activity.getGameVars().getState().currentPlayer = activity.getRules()
                .nextPlayer(activity.getGameVars().getState().currentPlayer);
        activity.getGameVars().applyStageRules();
        activity.getGameVars().resetScoreRound();

        PackageRoundData packageRoundData = new PackageRoundData();
        packageRoundData.gameID = activity.getMultiplayerClient().getGameID();
        packageRoundData.chooseTrump = chooseTrump;
        packageRoundData.cardsPlayer1 = activity.getGameBoard().getPile(1);
        packageRoundData.cardsPlayer2 = activity.getGameBoard().getPile(2);
        packageRoundData.cardsPlayer3 = activity.getGameBoard().getPile(3);
        packageRoundData.cardsPlayer4 = activity.getGameBoard().getPile(4);
        packageRoundData.runtimeVars = activity.getGameVars().getState();
        activity.getMultiplayerClient().getSocket().emit("roundData",
                activity.getCardStore().getGson().toJson(packageRoundData));
    }

}
