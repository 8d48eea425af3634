/*
 * Runs one socket.io connection to the game server and keeps the local record of the session. The
 * constructor builds a fresh socket without reconnection, adds connection lifecycle listeners,
 * then creates a handler for each server event and registers it by name. On connect, the pending
 * action decides whether to ask for a new game ID as host or to join the stored ID. Disconnects
 * and connection errors call reset, which leaves runtime-var mode and returns the UI to the main
 * menu. Outgoing moves and the opening deal are turned into JSON with the card store's Gson and
 * emitted.
 */
package ru.rh1.king.game;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import ru.fenmenix.game.multiplayer.handlers.ChatMessageHandler;
import ru.fenmenix.game.multiplayer.handlers.ChooseTrumpHandler;
import ru.fenmenix.game.multiplayer.handlers.ConfirmOnlyHandler;
import ru.fenmenix.game.multiplayer.handlers.GameIdHandler;
import ru.fenmenix.game.multiplayer.handlers.GameStateHandler;
import ru.fenmenix.game.multiplayer.handlers.InvalidDataHandler;
import ru.fenmenix.game.multiplayer.handlers.InvalidGameIdHandler;
import ru.fenmenix.game.multiplayer.handlers.MessageHandler;
import ru.fenmenix.game.multiplayer.handlers.MoveHandler;
import ru.fenmenix.game.multiplayer.handlers.NewGameHandler;
import ru.fenmenix.game.multiplayer.handlers.NewGameTrumpHandler;
import ru.fenmenix.game.multiplayer.handlers.OldProtocolHandler;
import ru.fenmenix.game.multiplayer.handlers.PlayerIdHandler;
import ru.fenmenix.game.multiplayer.handlers.PlayerNumberHandler;
import ru.fenmenix.game.multiplayer.handlers.RoundDataHandler;
import ru.fenmenix.game.multiplayer.handlers.RoundOverHandler;
import ru.fenmenix.game.multiplayer.handlers.RuntimeVarsHandler;
import ru.fenmenix.game.multiplayer.handlers.StartGameHandler;
import ru.fenmenix.game.multiplayer.handlers.TooManyPlayersHandler;
import ru.rh1.king.MainActivity;
import ru.rh1.king.R;
import ru.rh1.king.game.multiplayer.packages.PackageData;
import ru.rh1.king.game.multiplayer.packages.PackageGameIDRequest;
import ru.rh1.king.game.multiplayer.packages.PackageJoin;
import ru.rh1.king.game.multiplayer.packages.PackageMove;

/**
 * Holds the client side of one multiplayer session: game ID, own player number, number of players,
 * player names and runtime vars. The handler objects are fields so the same instances can be
 * handed back when listeners are removed.
 */
public class MultiplayerClient {
    private final MainActivity activity;
    /**
     * Created once in the constructor and never replaced; every listener is attached to this
     * instance.
     */
    private io.socket.client.Socket socket;
    /**
     * Read only by the connect listener: getGameID hosts, joinGame joins, and an empty value does
     * nothing.
     */
    private String pendingAction = "";
    /**
     * Emptied by reset and before a new ID is requested; the join branch and outgoing packages
     * send whatever is stored here.
     */
    private String gameID = "";
    /**
     * playerNumber is this client's own number, set to 1 when hosting or through setPlayerNumber,
     * and both seat mappings use it.
     */
    private int playerNumber, numberOfPlayers;
    /**
     * Filled elsewhere; GameRules2.getPlayerName reads entry n-1 for player n while runtime vars
     * are on.
     */
    private final ArrayList<String> playerNames = new ArrayList<>();
    /**
     * GameRules2 getters look values up here by preference key and cast them to Integer or
     * Boolean.
     */
    private final HashMap<String, Object> runtimeVars = new HashMap<>();
    /**
     * Each handler field is tied to one event name in the constructor and again in
     * removeListeners, and off needs the same instance that on received.
     */
    private final ChatMessageHandler gameIdListener;
    private final InvalidGameIdHandler invalidGameIdListener;
    private final MessageHandler playerJoinedListener;
    private final PlayerNumberHandler joinedListener;
    private final NewGameHandler startGameListener;
    private final MoveHandler moveListener;
    private final StartGameHandler moveRequestListener;
    private final RoundOverHandler removeCardsListener;
    private final GameStateHandler roundOverListener;
    private final RoundDataHandler nextRoundListener;
    private final NewGameTrumpHandler startRoundListener;
    private final PlayerIdHandler chooseGameListener;
    private final GameIdHandler gameChosenListener;
    private final ConfirmOnlyHandler chooseTrumpListener;
    private final ChooseTrumpHandler trumpChosenListener;
    private final RuntimeVarsHandler gameOverListener;
    private final OldProtocolHandler oldProtocolListener;
    private final TooManyPlayersHandler tooManyPlayersListener;
    private final InvalidDataHandler invalidDataListener;

    public MultiplayerClient(MainActivity activity) {
        this.activity = activity;

        io.socket.client.IO.Options opt = new io.socket.client.IO.Options();
        // forceNew gives this client its own connection manager; with reconnection off, a dropped
        // link ends in the disconnect or error listeners instead of a retry.
        opt.forceNew = true;
        opt.reconnection = false;

        try {
            // The server address comes from the king.server.url system property, with a built-in
            // default.
            socket = io.socket.client.IO.socket(System.getProperty("king.server.url", "https://multiplayer.example"), opt);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        socket.on("connect", new io.socket.emitter.Emitter.Listener() {
            @Override
            public void call(Object... objects) {
                switch (pendingAction) {
                    // Clears any old ID, asks for a new one with protocol version 1 and the local
                    // player 1 name, and takes seat 1 before the server replies.
                    case "getGameID":
                        gameID = "";
                        PackageGameIDRequest pkg = new PackageGameIDRequest();
                        pkg.protocolVersion = 1;
                        pkg.playerName = activity.getGameVars().getPlayerName(1, activity);
                        socket.emit("getGameID", activity.getCardStore().getGson().toJson(pkg));
                        // The host takes seat 1.
                        playerNumber = 1;
                        break;
                    case "joinGame":
                        // Sends the ID stored earlier through setGameID together with the local
                        // player 1 name.
                        PackageJoin pkg_join = new PackageJoin();
                        pkg_join.playerName = activity.getGameVars().getPlayerName(1, activity);
                        pkg_join.gameID = gameID;
                        socket.emit("joinGame", activity.getCardStore().getGson().toJson(pkg_join));
                    case "":
                        break;
                }
            }
        });
        socket.on("disconnect", new io.socket.emitter.Emitter.Listener() {
            @Override
            public void call(Object... objects) {
                // All three failure listeners reset the session first and then show a toast
                // through the activity's UI-thread helper.
                reset();
                activity.toastOnUIThread(activity.getString(R.string.event_disconnected));
            }
        });
        socket.on("connect_error", new io.socket.emitter.Emitter.Listener() {
            @Override
            public void call(Object... objects) {
                reset();
                activity.toastOnUIThread(activity.getString(R.string.event_connection_error));
            }
        });
        socket.on("connect_timeout", new io.socket.emitter.Emitter.Listener() {
            @Override
            public void call(Object... objects) {
                reset();
                activity.toastOnUIThread(activity.getString(R.string.event_connection_error));
            }
        });

        // Each handler gets the activity; the handlers are built only after the lifecycle
        // listeners are attached.
        gameIdListener = new ChatMessageHandler(activity);
        invalidGameIdListener = new InvalidGameIdHandler(activity);
        playerJoinedListener = new MessageHandler(activity);
        joinedListener = new PlayerNumberHandler(activity);
        startGameListener = new NewGameHandler(activity);
        moveListener = new MoveHandler(activity);
        moveRequestListener = new StartGameHandler(activity);
        removeCardsListener = new RoundOverHandler(activity);
        roundOverListener = new GameStateHandler(activity);
        nextRoundListener = new RoundDataHandler(activity);
        startRoundListener = new NewGameTrumpHandler(activity);
        chooseGameListener = new PlayerIdHandler(activity);
        gameChosenListener = new GameIdHandler(activity);
        chooseTrumpListener = new ConfirmOnlyHandler(activity);
        trumpChosenListener = new ChooseTrumpHandler(activity);
        gameOverListener = new RuntimeVarsHandler(activity);
        oldProtocolListener = new OldProtocolHandler(activity);
        tooManyPlayersListener = new TooManyPlayersHandler(activity);
        invalidDataListener = new InvalidDataHandler(activity);

        // The handlers are registered only once, here, so removeListeners detaches them for the
        // rest of this client's life.
        socket.on("gameID", gameIdListener);
        socket.on("invalidGameID", invalidGameIdListener);
        socket.on("playerJoined", playerJoinedListener);
        socket.on("joined", joinedListener);
        socket.on("startGame", startGameListener);
        socket.on("move", moveListener);
        socket.on("moveRequest", moveRequestListener);
        socket.on("removeCards", removeCardsListener);
        socket.on("roundOver", roundOverListener);
        socket.on("nextRound", nextRoundListener);
        socket.on("startRound", startRoundListener);
        socket.on("chooseGame", chooseGameListener);
        socket.on("gameChosen", gameChosenListener);
        socket.on("chooseTrump", chooseTrumpListener);
        socket.on("trumpChosen", trumpChosenListener);
        socket.on("gameOver", gameOverListener);
        socket.on("oldProtocolVersion", oldProtocolListener);
        socket.on("tooManyPlayers", tooManyPlayersListener);
        socket.on("invalidData", invalidDataListener);
    }

    /**
     * Called from socket listeners as well as from terminateGame. gameID and useRuntimeVars are
     * cleared before the try, so they are reset even when a UI step throws. Any exception in the
     * try silently skips the remaining UI steps. playerNumber, playerNames and runtimeVars are
     * kept.
     */
    public void reset() {
        gameID = "";
        activity.getGameVars().useRuntimeVars = false;
        // Return to the main menu after the connection is lost
        try {
            activity.getScenes().getMainMenu().getWaitDialog().close(false);
            activity.getScenes().getMainMenu().setVisible(true);
            activity.getScenes().getMainMenu().getPlayerListDialog().close(false);
            activity.getScenes().getMainMenu().getGameIdDialog().hide();
            activity.getGameVars().getState().lastEvent = null;
            activity.getScenes().showScene(activity.getScenes().getMainMenuScene());
            activity.getScenes().getMainMenuScene().setOnSceneTouchListener(activity.getScenes().getMainMenu());
            activity.getInput().setState(2);
        } catch (Exception ignored) {
        }
    }

    /**
     * The player chose to end the game: the question is hidden, the connection dropped and the
     * menu shown.
     */
    public void terminateGame() {
        // Hides the confirm dialog before disconnecting, then calls reset directly so the menu is
        // restored from here as well.
        activity.getScenes().getMainMenu().getConfirmDialog().setVisible(false);
        socket.disconnect();
        reset();
    }

    /**
     * card is used as a position in this player's pile. The card is shown moving on the local
     * board before the move is emitted.
     */
    public void playMove(int card) {
        PackageMove pkg = new PackageMove();
        pkg.gameID = activity.getMultiplayerClient().getGameID();
        pkg.player = activity.getMultiplayerClient().getPlayerNumber();
        pkg.move = card;
        activity.getScenes().getBankSprite().setVisible(true);
        // The local player's own number always maps to board seat 1.
        int boardSeat = activity.getMultiplayerClient().seatForPlayer(pkg.player);
        activity.getScenes().moveCardToTable(boardSeat, pkg.move);
        // get has to come before remove: both calls use the same position, so pile -1 and pile 0
        // get the same card. For example, with move 2, pile -1 gets element 2, then remove(2)
        // takes that same element out and adds it to pile 0.
        activity.getGameBoard().getPile(-1).add(activity.getGameBoard().getPile(boardSeat).get(pkg.move));
        activity.getGameBoard().getPile(0).add(activity.getGameBoard().getPile(boardSeat).remove(pkg.move));
        activity.getScenes().layoutCards(boardSeat, true);
        int nextPlayer = activity.getRules().nextPlayer(pkg.player);
        // Shows the turn of the seat after the next rules player, mapped through the multiplayer client
        // the same way as boardSeat.
        activity.getScenes().selectSeat(activity.getMultiplayerClient().seatForPlayer(nextPlayer));
        activity.getMultiplayerClient().getSocket().emit("movePlayer", activity.getCardStore().getGson().toJson(pkg));
    }

    /**
     * The connect listener acts on the values getGameID and joinGame, so this has to be set before
     * the socket connects.
     */
    public void setPendingAction(String action) {
        this.pendingAction = action;
    }

    /**
     * Player number to board seat: the own player number gives 1 and lower numbers move up by one.
     * With player number 3: 3 gives 1 and 2 gives 3. A value above playerNumber comes back
     * unchanged.
     */
    public int seatForPlayer(int playerNum) {
        // For example, with playerNumber 3, player 1 moves up to seat 2. Unlike playerForSeat,
        // this does not check whether runtime vars are on.
        if (playerNum == playerNumber) playerNum = 1;
        else if (playerNum <= playerNumber) playerNum++;
        return playerNum;
    }

    /**
     * Inverse of seatForPlayer: board seat to player number. Identity outside a session.
     */
    public int playerForSeat(int seat) {
        // With playerNumber 3, seats 1, 2, 3 and 4 give players 3, 1, 2 and 4, which undoes
        // seatForPlayer, for example player 1 to seat 2 and back to player 1.
        if (!activity.getGameVars().useRuntimeVars || playerNumber < 1) return seat;
        if (seat == 1) return playerNumber;
        return seat <= playerNumber ? seat - 1 : seat;
    }

    /**
     * Host-side setup: the state is reset and cards dealt, then currentGame is set to 1 before
     * applyStageRules, because that method reads it. The four piles, the host's own preference
     * settings and the whole GameState object are packed and emitted as gameData.
     */
    public void sendGameData() {
        activity.getGameVars().resetState();
        activity.getGameBoard().deal();
        activity.getGameVars().getState().currentGame = 1;
        activity.getGameVars().getState().currentPlayer = activity.getRules().randomPlayer();
        activity.getGameVars().resetScores();
        activity.getGameVars().applyStageRules();
        PackageData pkg = new PackageData();
        pkg.gameID = gameID;
        pkg.cardsPlayer1 = activity.getGameBoard().getPile(1);
        pkg.cardsPlayer2 = activity.getGameBoard().getPile(2);
        pkg.cardsPlayer3 = activity.getGameBoard().getPile(3);
        pkg.cardsPlayer4 = activity.getGameBoard().getPile(4);
        // Read straight from preferences, with defaults of difficulty 1, game type 0 and both
        // gameplay flags true.
        pkg.difficulty = activity.getGameVars().readInt("difficulty", 1);
        pkg.gameType = activity.getGameVars().readInt("game_type", 0);
        pkg.kingsAreBoys = activity.getGameVars().readBool("gameplay_kings_are_boys", true);
        pkg.shouldPlayKing = activity.getGameVars().readBool("gameplay_should_play_king", true);
        pkg.runtimeVars = activity.getGameVars().getState();
        socket.emit("gameData", activity.getCardStore().getGson().toJson(pkg));
    }

    /**
     * Must be set before a joinGame connect, since that branch sends this value unchanged.
     */
    public void setGameID(String ID) {
        gameID = ID;
    }

    /**
     * Only the server-event handlers are removed; the connect, disconnect and error listeners stay
     * attached to the socket.
     */
    public void removeListeners() {
        socket.disconnect();
        socket.off("gameID", gameIdListener);
        socket.off("invalidGameID", invalidGameIdListener);
        socket.off("playerJoined", playerJoinedListener);
        socket.off("joined", joinedListener);
        socket.off("startGame", startGameListener);
        socket.off("move", moveListener);
        socket.off("moveRequest", moveRequestListener);
        socket.off("removeCards", removeCardsListener);
        socket.off("roundOver", roundOverListener);
        socket.off("nextRound", nextRoundListener);
        socket.off("startRound", startRoundListener);
        socket.off("chooseGame", chooseGameListener);
        socket.off("gameChosen", gameChosenListener);
        socket.off("chooseTrump", chooseTrumpListener);
        socket.off("trumpChosen", trumpChosenListener);
        socket.off("gameOver", gameOverListener);
        socket.off("oldProtocolVersion", oldProtocolListener);
        socket.off("tooManyPlayers", tooManyPlayersListener);
        socket.off("invalidData", invalidDataListener);
    }

    public void setPlayerNumber(int n) {
        playerNumber = n;
    }

    public io.socket.client.Socket getSocket() {
        return socket;
    }

    public void setNumberOfPlayers(int n) {
        numberOfPlayers = n;
    }

    public String getGameID() {
        return gameID;
    }

    public int getPlayerNumber() {
        return playerNumber;
    }

    public int getNumberOfPlayers() {
        return numberOfPlayers;
    }

    /**
     * Returns the live list, so changes made by callers are what GameRules2.getPlayerName sees.
     */
    public ArrayList<String> getPlayerNames() {
        return playerNames;
    }

    /**
     * Returns the live map; GameRules2 reads from it on every getter call in runtime mode.
     */
    public HashMap<String, Object> getRuntimeVars() {
        return runtimeVars;
    }
}
