/*
 * Exercises the app's multiplayer flow end to end: each test starts a fresh GameServer on a free
 * local port, points clients at it through the king.server.url property, and drives one or more
 * MainActivity instances through Play objects by tapping where the scenes draw. Socket.io handlers
 * run on the client's event thread, so every test step and every polled condition runs through
 * held(), which parks that thread and keeps UI work from interleaving with socket callbacks.
 * await() and play() poll in real time, idling the main looper a frame between looks so that
 * queued socket events get delivered. The fields plays, raws and choices are filled while a test
 * runs and are emptied into teardown or assertions afterwards.
 */
package ru.rh1.king;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.thread.EventThread;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.andengine.entity.Entity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.text.Text;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.rh1.king.game.Card;
import ru.rh1.king.game.GameRules2;
import ru.rh1.king.media.MainMenuScene;
import ru.rh1.king.media.hud.LetterKey;
import standin.server.GameServer;

/** Jobs 12-15: hosting, joining and playing a multiplayer game against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest {

    /**
     * Set to null by lostConnectionReturnsToMenu after it stops the server itself, so tearDown
     * does not stop it a second time.
     */
    private GameServer server;
    /**
     * Every Play made by menu() lands here; tearDown destroys each one, and timeout messages show
     * the texts of the first.
     */
    private final List<Play> plays = new ArrayList<>();
    /**
     * Sockets opened by raw(), disconnected in tearDown.
     */
    private final List<Socket> raws = new ArrayList<>();
    /** Choices made in a dialog while playing, as "trump 2". */
    private final List<String> choices = new ArrayList<>();

    /**
     * Runs before each test, so every test gets its own empty server and no game IDs carry over
     * between tests.
     */
    @Before
    public void setUp() throws Exception {
        // The probe socket is closed before GameServer binds, so the port is one the OS just
        // reported free.
        int port = freePort();
        server = new GameServer(port);
        server.start();
        // raw() builds its socket from this property; oldProtocolGivesItsMessage overwrites it,
        // and tearDown clears it.
        System.setProperty("king.server.url", "http://127.0.0.1:" + port);
    }

    @After
    public void tearDown() {
        // Each activity is torn down with the event thread held, so no socket handler runs while
        // its scenes are destroyed.
        for (Play p : plays)
            act(() -> p.controller.pause().stop().destroy());
        raws.forEach(Socket::disconnect);
        if (server != null)
            server.stop();
        System.clearProperty("king.server.url");
    }

    private static int freePort() throws Exception {
        // Port 0 asks the OS for any free ephemeral port; try-with-resources closes the socket
        // once the number is read.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Starts the app as the named player and taps PLAY on the trial panel: the main menu. */
    private Play menu(String name) {
        // The name is committed synchronously before Play.start, so the activity built next finds
        // it already stored.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("player_name_1", name).commit();
        Play p = Play.start();
        plays.add(p);
        p.tap(s(p, R.string.play));
        return p;
    }

    private static MainMenuScene ui(Play p) {
        return p.activity.getScenes().getMainMenu();
    }

    private static GameRules2.GameState state(Play p) {
        return p.activity.getGameVars().getState();
    }

    private static boolean onTable(Play p) {
        return p.activity.getEngine().getScene() == p.activity.getScenes().getTableScene();
    }

    private static boolean onMenu(Play p) {
        return p.activity.getEngine().getScene() == p.activity.getScenes().getMainMenuScene();
    }

    private static String s(Play p, int id) {
        return p.activity.getString(id);
    }

    /** Runs the body while socket.io's event thread, where the handlers run, waits. */
    private static boolean held(BooleanSupplier body) {
        // Handshake: the posted task releases in and then blocks on out, so once in is acquired
        // the event thread sits inside that task and can run no handler until out is released.
        Semaphore in = new Semaphore(0), out = new Semaphore(0);
        EventThread.exec(() -> {
            in.release();
            out.acquireUninterruptibly();
        });
        in.acquireUninterruptibly();
        try {
            return body.getAsBoolean();
        } finally {
            // Released in finally so an assertion failing inside the body still frees the event
            // thread; otherwise later socket events would never be delivered.
            out.release();
        }
    }

    /**
     * Wraps a side-effect step as a held body that always reports true.
     */
    private static void act(Runnable r) {
        held(() -> {
            r.run();
            return true;
        });
    }

    private static void tap(Play p, int label) {
        act(() -> p.tap(s(p, label)));
    }

    /** Polls in real time, the main looper running a frame between looks; at most 10 s. */
    private void await(String what, BooleanSupplier cond) {
        // Wall-clock limit of 10 000 ms; each miss idles the main looper 16 ms (about one frame),
        // then lets the event thread run before the next look.
        long deadline = System.currentTimeMillis() + 10000;
        while (!held(cond)) {
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("Timed out waiting for " + what + "; shown: " + plays.get(0).texts());
            act(() -> plays.get(0).idle(16));
        }
    }

    /** The first visible entity under e that fits. */
    private static Entity find(Entity e, Predicate<Entity> fits) {
        // An invisible entity gives null without testing the predicate or descending, so hidden
        // subtrees are skipped; a visible entity that fits is returned itself.
        if (!e.isVisible() || fits.test(e))
            return e.isVisible() ? e : null;
        // Depth first in child-index order; the first match found wins.
        for (int i = 0; i < e.getChildCount(); i++) {
            Entity found = find((Entity) e.getChildByIndex(i), fits);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Taps the middle of the visible text with this label under the dialog. */
    private static void tapIn(Play p, Entity dialog, String label) {
        // The label must be visible under the dialog, since the result is cast and measured
        // without a null check.
        Entity e = find(dialog, t -> t instanceof Text && ((Text) t).getText().toString().equals(label));
        // sceneXY adds up the x and y of the entity and all its ancestors, treating every position
        // as a plain offset.
        float[] xy = Play.sceneXY(e);
        p.touch(xy[0] + ((Text) e).getWidth() / 2, xy[1] + ((Text) e).getHeight() / 2);
    }

    private static void ok(Play p, Entity dialog) {
        act(() -> tapIn(p, dialog, s(p, R.string.ok)));
    }

    /** From the menu: the Multiplayer title button (732x163 at y 390), OK on the notice if any. */
    private static void openPad(Play p) {
        // y 470 lies 80 units into the 163-high button that starts at y 390.
        act(() -> {
            p.touch(960, 390 + 80);
            // The notice appears only while the stored setting allows it, as
            // lostConnectionReturnsToMenu shows, so OK is tapped only when it is visible.
            if (ui(p).getSlowNetworkDialog().isVisible())
                p.tap(s(p, R.string.btn_ok));
        });
    }

    /** Types on the game-ID pad: keys of 110x110, "<" deletes. */
    private static void typeId(Play p, String id) {
        act(() -> {
            for (char c : id.toCharArray()) {
                // Each character is matched to the LetterKey with that label; adding 55 to its
                // corner hits the middle of a 110-wide key.
                float[] xy = Play.sceneXY(find(ui(p).getGameIdDialog(),
                        e -> e instanceof LetterKey && ((LetterKey) e).getLabel().equals(c + "")));
                p.touch(xy[0] + 55, xy[1] + 55);
            }
        });
    }

    /** Creates a game; returns its ID once the player list shows it. */
    private String host(Play h) {
        openPad(h);
        tap(h, R.string.start_multi_btn);
        // The player list appears only once the server has answered with an ID, so the ID read
        // next is set.
        await("the game ID", () -> ui(h).getPlayerListDialog().isVisible());
        return h.activity.getMultiplayerClient().getGameID();
    }

    /**
     * Taps Join without waiting; callers await the outcome they expect.
     */
    private static void join(Play j, String id) {
        openPad(j);
        typeId(j, id);
        tap(j, R.string.join);
    }

    /** Ann hosts a game of the given type, Bob types its ID and joins, then the others named; Ann starts: all at the table. */
    private Play[] startGame(int gameType, String... others) {
        Play h = menu("Ann");
        // The game type is stored before hosting, so the created game uses it.
        h.activity.getGameVars().setIntPref("game_type", gameType);
        String id = host(h);
        Play j = menu("Bob");
        openPad(j);
        // Only four digits: Join must leave the pad open.
        typeId(j, id.substring(0, 4));
        tap(j, R.string.join);
        assertTrue("Join needs five digits", ui(j).getGameIdDialog().isVisible());
        // Types a 9 and deletes it, then the last digit: for ID 40312 the pad reads 4031, 40319,
        // 4031, 40312.
        typeId(j, "9<" + id.substring(4));
        assertTrue(j.shows(id));
        tap(j, R.string.join);
        // The joining message is shown at once, before the server answers.
        assertTrue(j.shows(s(j, R.string.joining_game) + " " + id));
        await("Bob in Ann's list", () -> j.shows(s(j, R.string.joined_game)) && h.shows("Bob"));
        // Copied into an ArrayList because List.of is immutable and more seats are added below.
        List<Play> ps = new ArrayList<>(List.of(h, j));
        for (String name : others) {
            Play o = menu(name);
            join(o, id);
            await(name + " in Ann's list", () -> o.shows(s(o, R.string.joined_game)) && h.shows(name));
            ps.add(o);
        }
        // The joiner stays off the table until the host starts.
        assertFalse(onTable(j));
        tap(h, R.string.start_multi_btn2);
        await("the game", () -> ps.stream().allMatch(MultiplayerTest::onTable));
        return ps.toArray(new Play[0]);
    }

    /** A socket.io client of the test's own, sending one event; keeps what it gets. */
    private Map<String, Object> raw(String event, String json) throws Exception {
        // Concurrent map because handlers write from the event thread while the test thread reads.
        Map<String, Object> got = new ConcurrentHashMap<>();
        IO.Options o = new IO.Options();
        // forceNew gives this socket its own connection instead of sharing one with other clients
        // of the same URL; reconnection is off so a closed connection stays closed.
        o.forceNew = true;
        o.reconnection = false;
        Socket s = IO.socket(System.getProperty("king.server.url"), o);
        // Only the first argument of these three events is kept; a repeat of an event overwrites
        // the earlier value.
        for (String ev : new String[] { "gameID", "joined", "startGame" })
            s.on(ev, args -> got.put(ev, args[0]));
        raws.add(s);
        s.connect().emit(event, json);
        return got;
    }

    /**
     * Encodes each card as type*100+num, so type 2 num 11 reads 211; pile 0 is the trick and piles
     * 1 to 4 the hands.
     */
    private static List<Integer> cards(Play p, int pile) {
        List<Integer> out = new ArrayList<>();
        for (Card c : p.activity.getGameBoard().getPile(pile))
            out.add(c.type * 100 + c.num);
        return out;
    }

    /** The host (seat 1) and a joiner see the same hands, trick and stage, each from its seat. */
    private static void assertSameTable(Play h, Play j) {
        // The host sits at seat 1, so its pile for a player is that player's number; the joiner's
        // pile comes from seatForPlayer. In joinerJoinsGame, player 2's hand is pile 2 for the
        // host and pile 1 for the joiner.
        assertEquals(cards(h, 0), cards(j, 0));
        for (int player = 1; player <= 4; player++)
            assertEquals(cards(h, player), cards(j, j.activity.getMultiplayerClient().seatForPlayer(player)));
        assertEquals(state(h).currentGame, state(j).currentGame);
        assertEquals(state(h).currentTrump, state(j).currentTrump);
    }

    /** Plays the human seats as people would until the condition holds. */
    private void play(Play[] ps, BooleanSupplier until) {
        // A 20 s wall-clock limit for the whole span of play.
        long deadline = System.currentTimeMillis() + 20000;
        // turn always returns false, so anyMatch visits every seat on each pass for its side
        // effect, and the loop ends only when until holds.
        while (!held(() -> until.getAsBoolean() || Stream.of(ps).anyMatch(p -> turn(p, ps[0])))) {
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("Timed out; host shows " + ps[0].texts() + ", joiner " + ps[1].texts());
            // All activities share the process's main looper, so idling through the host advances
            // every seat.
            act(() -> ps[0].idle(16));
        }
    }

    /** The seat acts if it is asked to. When a joiner may play, its table and the host's must agree. */
    private boolean turn(Play p, Play host) {
        int seat = p.activity.getMultiplayerClient().getPlayerNumber();
        List<Card> hand = p.activity.getGameBoard().getPile(1);
        // The seat picks the suit of its first card: the trump dialog's 96-wide rectangle tagged
        // with that type, touched at its middle (48).
        if (p.activity.getScenes().getTrumpDialog().isVisible()) {
            assertEquals(seat, state(p).currentPlayer);
            choices.add("trump " + seat);
            float[] xy = Play.sceneXY(find(p.activity.getScenes().getTrumpDialog(), e -> e instanceof Rectangle
                    && ((Rectangle) e).getWidth() == 96 && e.getTag() == hand.get(0).type));
            p.touch(xy[0] + 48, xy[1] + 48);
        } else if (p.activity.getScenes().getGameListDialog().isVisible()) {
            assertEquals(seat, state(p).currentPlayer);
            choices.add("game " + seat);
            int game = state(p).remainingGames.get(seat - 1).get(0);
            tapIn(p, p.activity.getScenes().getGameListDialog(), p.activity.getGameVars().getGameName(game));
        } else if (state(p).userActionAllowed) {
            if (seat > 1)
                assertSameTable(host, p);
            int i = 0;
            while (!p.activity.getRules().isLegalMove(1, i))
                i++;
            // Card slot width is the gap to the next card's x, or 196 for the last: cards at x 400
            // and 460 give a touch at 430, 150 below the table top.
            float w = i + 1 < hand.size() ? hand.get(i + 1).pic.getX() - hand.get(i).pic.getX() : 196;
            p.touch(hand.get(i).pic.getX() + w / 2, p.activity.getScenes().getTableTop() + 150);
        }
        // Never ends play() itself; see the loop there.
        return false;
    }

    /** Plays to the round-over table on all; the tables and scores agree. */
    private void roundOver(Play... ps) {
        // Waits until every seat shows the round-over dialog, then checks scores and tables
        // against the host's and that the trick is empty.
        play(ps, () -> Stream.of(ps).allMatch(p -> p.activity.getScenes().getRoundOverDialog().isVisible()));
        for (Play p : ps) {
            assertArrayEquals(state(ps[0]).scoreGame, state(p).scoreGame);
            assertSameTable(ps[0], p);
        }
        assertTrue(cards(ps[0], 0).isEmpty());
    }

    /**
     * Dismisses the round-over dialog on each seat in turn.
     */
    private static void ok(Play... ps) {
        for (Play p : ps)
            ok(p, p.activity.getScenes().getRoundOverDialog());
    }

    /** The rows of a round-over or game-over table: each name, then the points on its row from left to right. */
    private static Map<String, String> rows(Entity dialog) {
        List<Text> texts = new ArrayList<>();
        // The predicate adds each visible Text and returns false, so find walks the whole visible
        // tree and only fills the list.
        find(dialog, e -> e instanceof Text && !texts.add((Text) e));
        Map<String, String> out = new HashMap<>();
        for (int i = 1; i <= 4; i++) {
            // Rows 1 to 4 sit at y 160, 230, 300 and 370, compared for exact equality with each
            // text's own y.
            float y = i * 70 + 90;
            List<Text> row = texts.stream().filter(t -> t.getY() == y).sorted(Comparator.comparing(Text::getX)).toList();
            // The leftmost text is the name and the rest are joined with spaces, for example a
            // name mapped to "3 10".
            out.put(row.get(0).getText().toString(),
                    row.stream().skip(1).map(t -> t.getText().toString()).collect(Collectors.joining(" ")));
        }
        return out;
    }

    @Test
    public void hostCreatesGame() throws Exception {
        Play h = menu("Ann");
        tap(h, R.string.start_single);
        // Back leaves a single game in progress behind the menu.
        h.back();
        assertTrue("a single game in progress", state(h).lastEvent != null);
        // the notice, its box cleared: it comes again; the question, No
        h.touch(960, 390 + 80);
        assertTrue(h.shows(s(h, R.string.slow_network_message)));
        tap(h, R.string.dont_show_again);
        tap(h, R.string.btn_ok);
        assertTrue(ui(h).getRestartMultiDialog().isVisible());
        tap(h, R.string.no);
        assertFalse(ui(h).getRestartMultiDialog().isVisible());
        // the notice as it comes (don't show again), the question, Yes: the game is dropped
        h.touch(960, 390 + 80);
        assertTrue(ui(h).getSlowNetworkDialog().isVisible());
        tap(h, R.string.btn_ok);
        tap(h, R.string.yes);
        assertTrue(ui(h).getGameIdDialog().isVisible());
        assertNull(state(h).lastEvent);
        // With the box ticked and no single game left, a third press opens the pad with no notice
        // and no question.
        h.back();
        h.touch(960, 390 + 80);
        assertFalse(ui(h).getSlowNetworkDialog().isVisible());
        assertTrue(ui(h).getGameIdDialog().isVisible());

        tap(h, R.string.start_multi_btn);
        assertTrue(h.shows(s(h, R.string.connecting_for_game_id)));
        await("the game ID", () -> ui(h).getPlayerListDialog().isVisible());
        String id = h.activity.getMultiplayerClient().getGameID();
        // The ID must be five digits, shown in the list next to the host's own label.
        assertTrue(id, id.matches("[0-9]{5}") && h.shows(id) && h.shows(s(h, R.string.you)));

        // A second player joins through a raw socket, with no app behind it.
        Map<String, Object> cleo = raw("joinGame", "{\"playerName\":\"Cleo\",\"gameID\":\"" + id + "\"}");
        await("Cleo in the list", () -> h.shows("Cleo") && cleo.containsKey("joined"));

        tap(h, R.string.start_multi_btn2);
        await("the game", () -> onTable(h) && cleo.containsKey("startGame"));
        // The host's hand holds eight cards once play starts.
        act(() -> assertTrue(h.shows("Ann") && h.shows("Cleo") && cards(h, 1).size() == 8));
    }

    @Test
    public void joinerJoinsGame() {
        Play[] hj = startGame(0);
        Play h = hj[0], j = hj[1];
        act(() -> {
            assertFalse(ui(j).getWaitDialog().isVisible());
            // The first joiner is player 2; its own hand sits on pile 1 and matches the host's
            // pile 2.
            assertEquals(2, j.activity.getMultiplayerClient().getPlayerNumber());
            assertEquals(cards(h, 2), cards(j, 1));
            assertEquals(8, cards(j, 1).size());
            assertEquals("Bob", j.texts().get(0));
        });
    }

    @Test
    public void joinErrorsGiveTheirMessage() throws Exception {
        Play j = menu("Bob");
        // No game exists yet on this test's server, so the ID is unknown.
        join(j, "12345");
        await("unknown ID", () -> j.shows(s(j, R.string.invalidGameID)) && onMenu(j));
        tap(j, R.string.btn_ok);

        Map<String, Object> host = raw("getGameID", "{\"playerName\":\"H\",\"protocolVersion\":1}");
        await("an ID", () -> host.containsKey("gameID"));
        // The raw host and three raw players take the seats, so the app's join comes back full.
        for (int i = 0; i < 3; i++) {
            Map<String, Object> got = raw("joinGame", "{\"playerName\":\"P\",\"gameID\":\"" + host.get("gameID") + "\"}");
            await("a seat", () -> got.containsKey("joined"));
        }
        join(j, (String) host.get("gameID"));
        await("full game", () -> j.shows(s(j, R.string.tooManyPlayers)) && onMenu(j));
        tap(j, R.string.btn_ok);

        // after a message, Join works again
        Map<String, Object> other = raw("getGameID", "{\"playerName\":\"I\",\"protocolVersion\":1}");
        await("another ID", () -> other.containsKey("gameID"));
        join(j, (String) other.get("gameID"));
        await("joined", () -> j.shows(s(j, R.string.joined_game)));
    }

    /** The app speaks protocol 1; a server that wants a newer one turns it away. */
    @Test
    public void oldProtocolGivesItsMessage() throws Exception {
        // A separate socket.io server that counts getGameID requests and answers every version
        // below 2 with oldProtocolVersion.
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(freePort());
        SocketIOServer newer = new SocketIOServer(config);
        AtomicInteger asked = new AtomicInteger();
        newer.addEventListener("getGameID", String.class, (client, data, ack) -> {
            asked.incrementAndGet();
            if (new JSONObject(data).getInt("protocolVersion") < 2)
                client.sendEvent("oldProtocolVersion");
        });
        newer.start();
        try {
            // Overrides setUp's URL so the app talks to this server.
            System.setProperty("king.server.url", "http://127.0.0.1:" + config.getPort());
            Play h = menu("Ann");
            openPad(h);
            tap(h, R.string.start_multi_btn);
            await("the message", () -> h.shows(s(h, R.string.oldProtocolVersion)) && onMenu(h));
            assertFalse(ui(h).getPlayerListDialog().isVisible());
            // the connection was dropped: CREATE again asks again
            tap(h, R.string.btn_ok);
            openPad(h);
            tap(h, R.string.start_multi_btn);
            // A count of 2 proves the second CREATE reached the server again.
            await("the second message", () -> asked.get() == 2 && h.shows(s(h, R.string.oldProtocolVersion)));
        } finally {
            // Only this server is stopped here; setUp's one is stopped in tearDown.
            newer.stop();
        }
    }

    @Test
    public void playGameOfTrumps() {
        Play[] ps = startGame(2, "Cleo");
        Play h = ps[0], j = ps[1], c = ps[2];
        String[] names = { "Ann", "Bob", "Cleo" };
        act(() -> {
            // back asks first; No goes back to the game
            j.back();
            assertTrue(onMenu(j) && j.shows(s(j, R.string.multiplayerTerminate)));
            j.tap(s(j, R.string.btn_no));
            assertTrue(onTable(j));
        });
        // type 2: stages 1 to 7, four trump rounds, stage 14
        for (int stage : new int[] { 1, 2, 3, 4, 5, 6, 7, 15, 15, 15, 15, 14 }) {
            roundOver(ps);
            assertEquals(stage, state(c).currentGame);
            // on the third seat each row gives the points its player took
            Map<String, String> rows = rows(c.activity.getScenes().getRoundOverDialog());
            // Each row must read the host's round points, then game points, for that player.
            for (int player = 1; player <= 3; player++)
                assertEquals(names[player - 1], state(h).scoreRound[player - 1] + " " + state(h).scoreGame[player - 1],
                        rows.get(names[player - 1]));
            ok(ps);
        }
        // each human seat chose a trump in its turn, the computer seat its own
        choices.sort(null);
        // Across the four trump rounds each human seat chose once; the remaining one fell to the
        // computer seat.
        assertEquals("[trump 1, trump 2, trump 3]", choices.toString());
        await("game over", () -> Stream.of(ps).allMatch(p -> p.activity.getScenes().getGameOverDialog().isVisible()));
        Map<String, String> rows = rows(c.activity.getScenes().getGameOverDialog());
        for (int player = 1; player <= 3; player++) {
            // The final scores agree on every seat, and each game-over row holds a single number.
            assertArrayEquals(state(h).scoreGame, state(ps[player - 1]).scoreGame);
            assertEquals(String.valueOf(state(h).scoreGame[player - 1]), rows.get(names[player - 1]));
        }
        for (Play p : ps)
            ok(p, p.activity.getScenes().getGameOverDialog());
        await("the menu", () -> Stream.of(ps).allMatch(MultiplayerTest::onMenu));
    }

    @Test
    public void gameChosenBySeatInTurn() {
        Play[] hj = startGame(1);
        Play h = hj[0], j = hj[1];
        // the chooser passes round the table: within four rounds both human seats choose
        for (int round = 1; round <= 4 && choices.size() < 2; round++) {
            roundOver(hj);
            // Four seats start with 14 games each; every round removes one, so after round 1 the
            // total is 55.
            int left = 0;
            for (List<Integer> games : state(j).remainingGames)
                left += games.size();
            assertEquals(4 * 14 - round, left);
            assertEquals(state(h).remainingGames, state(j).remainingGames);
            ok(hj);
        }
        choices.sort(null);
        assertEquals("[game 1, game 2]", choices.toString());
    }

    @Test
    public void lostConnectionReturnsToMenu() {
        // The notice is switched off first, so touching the title opens the pad directly later on.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("showSlowNetworkMessage", false).commit();
        Play[] hj = startGame(0);
        Play h = hj[0], j = hj[1];
        // Bob leaves the game (back, Yes); the server closes Ann's connection
        act(() -> {
            j.back();
            j.tap(s(j, R.string.btn_yes));
            assertTrue(onMenu(j));
        });
        // The host, left alone, returns to the menu with a disconnect toast.
        await("Ann at the menu", () -> onMenu(h) && h.activity.getInput().getState() == 2
                && s(h, R.string.event_disconnected).equals(ShadowToast.getTextOfLatestToast()));

        // no server: a connection error; back at the menu the stored settings count: no notice
        server.stop();
        // Null so tearDown skips stopping a server that is already stopped.
        server = null;
        act(() -> h.touch(960, 390 + 80));
        assertTrue(ui(h).getGameIdDialog().isVisible());
        tap(h, R.string.start_multi_btn);
        // With no server listening, CREATE ends in a connection-error toast back at the menu.
        await("the error", () -> s(h, R.string.event_connection_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(onMenu(h) && !ui(h).getWaitDialog().isVisible());
        assertEquals(2, h.activity.getInput().getState());
        // The pad still opens afterwards, with no notice, since the stored setting still counts.
        act(() -> h.touch(960, 390 + 80));
        assertTrue(ui(h).getGameIdDialog().isVisible());
    }
}
