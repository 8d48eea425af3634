package standin.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Stands in for the game's multiplayer server, which is not part of this project: a plain
 * socket.io server on 127.0.0.1 that keeps rooms by game ID, numbers the seats in join order and
 * relays the client's events to the room or to one seat, as MultiplayerClient and its handlers expect.
 * Start: {@code java standin.server.GameServer [port]}; the client finds it through
 * {@code -Dking.server.url=http://127.0.0.1:<port>}.
 */
public class GameServer {
    public static final int DEFAULT_PORT = 8095;
    /** Oldest client protocol version accepted. */
    public static final int MIN_PROTOCOL_VERSION = 1;

    private static class Room {
        final String id;
        final List<SocketIOClient> seats = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        final Set<UUID> roundOverConfirms = new HashSet<>();
        boolean started, over;

        Room(String id) {
            this.id = id;
        }
    }

    private final SocketIOServer server;
    private final ObjectMapper mapper = new ObjectMapper();
    private final Random random = new Random();
    private final Map<String, Room> rooms = new HashMap<>();
    private final Map<UUID, Room> roomOf = new HashMap<>();

    public GameServer(int port) {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        SocketConfig socketConfig = new SocketConfig();
        socketConfig.setReuseAddress(true);
        config.setSocketConfig(socketConfig);
        server = new SocketIOServer(config);

        server.addEventListener("getGameID", String.class, (client, data, ack) -> getGameID(client, data));
        server.addEventListener("joinGame", String.class, (client, data, ack) -> joinGame(client, data));
        server.addEventListener("gameData", String.class, (client, data, ack) -> gameData(client, data));
        relayToAll("movePlayer", "move");
        relayToSeat("moveRequest");
        relayToAll("removeCards", "removeCards");
        relayToAll("roundOver", "roundOver");
        relayToAll("roundData", "startRound");
        relayToAll("gameOver", "gameOver");
        relayToSeat("chooseGame");
        relayToAll("gameChosen", "gameChosen");
        relayToSeat("chooseTrump");
        relayToAll("trumpChosen", "trumpChosen");
        server.addEventListener("roundOverConfirm", String.class, (client, data, ack) -> roundOverConfirm(client));
        server.addEventListener("gameOverConfirm", String.class, (client, data, ack) -> gameOverConfirm(client));
        server.addEventListener("confirm", String.class, (client, data, ack) -> { });
        server.addDisconnectListener(this::leave);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new GameServer(port).start();
        System.out.println("Stand-in game server on 127.0.0.1:" + port);
    }

    /** Parses the client's JSON text; null when it is not a JSON object. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> parse(String json) {
        try {
            return json == null ? null : mapper.readValue(json, Map.class);
        } catch (Exception e) {
            return null;
        }
    }

    private synchronized void getGameID(SocketIOClient client, String data) {
        Map<String, Object> pkg = parse(data);
        if (pkg == null || !(pkg.get("playerName") instanceof String) || !(pkg.get("protocolVersion") instanceof Number)) {
            client.sendEvent("invalidData");
            return;
        }
        if (((Number) pkg.get("protocolVersion")).intValue() < MIN_PROTOCOL_VERSION) {
            client.sendEvent("oldProtocolVersion");
            return;
        }
        String id;
        do {
            id = String.format("%05d", random.nextInt(100000));
        } while (rooms.containsKey(id));
        Room room = new Room(id);
        room.seats.add(client);
        room.names.add((String) pkg.get("playerName"));
        rooms.put(id, room);
        roomOf.put(client.getSessionId(), room);
        client.sendEvent("gameID", id);
    }

    private synchronized void joinGame(SocketIOClient client, String data) {
        Map<String, Object> pkg = parse(data);
        if (pkg == null || !(pkg.get("gameID") instanceof String)) {
            client.sendEvent("invalidData");
            return;
        }
        Room room = rooms.get(pkg.get("gameID"));
        if (room == null || room.started) {
            client.sendEvent("invalidGameID");
            return;
        }
        if (room.seats.size() >= 4) {
            client.sendEvent("tooManyPlayers");
            return;
        }
        String name = pkg.get("playerName") instanceof String ? (String) pkg.get("playerName") : "";
        room.seats.add(client);
        room.names.add(name);
        roomOf.put(client.getSessionId(), room);
        Map<String, Object> joined = new HashMap<>();
        joined.put("playerNumber", room.seats.size());
        client.sendEvent("joined", joined);
        room.seats.get(0).sendEvent("playerJoined", name);
    }

    /** The host's deal: every seat gets it with the number of human seats and their names. */
    private synchronized void gameData(SocketIOClient client, String data) {
        Room room = roomOf.get(client.getSessionId());
        Map<String, Object> pkg = parse(data);
        if (room == null || pkg == null) {
            client.sendEvent("invalidData");
            return;
        }
        room.started = true;
        pkg.put("numberOfPlayers", room.seats.size());
        pkg.put("playerNames", new ArrayList<>(room.names));
        for (SocketIOClient seat : room.seats) seat.sendEvent("startGame", pkg);
    }

    private void relayToAll(String event, String sendAs) {
        server.addEventListener(event, String.class, (client, data, ack) -> {
            synchronized (this) {
                Room room = roomOf.get(client.getSessionId());
                Map<String, Object> pkg = parse(data);
                if (room == null || pkg == null) {
                    client.sendEvent("invalidData");
                    return;
                }
                if (event.equals("roundOver")) room.roundOverConfirms.clear();
                if (event.equals("gameOver")) room.over = true;
                for (SocketIOClient seat : room.seats) seat.sendEvent(sendAs, pkg);
            }
        });
    }

    /** Sent on to the one seat named in the packet's player field. */
    private void relayToSeat(String event) {
        server.addEventListener(event, String.class, (client, data, ack) -> {
            synchronized (this) {
                Room room = roomOf.get(client.getSessionId());
                Map<String, Object> pkg = parse(data);
                Object player = pkg == null ? null : pkg.get("player");
                if (room == null || !(player instanceof Number)
                        || ((Number) player).intValue() < 1 || ((Number) player).intValue() > room.seats.size()) {
                    client.sendEvent("invalidData");
                    return;
                }
                room.seats.get(((Number) player).intValue() - 1).sendEvent(event, pkg);
            }
        });
    }

    /** The host deals on once every seat has closed its round-over table. */
    private synchronized void roundOverConfirm(SocketIOClient client) {
        Room room = roomOf.get(client.getSessionId());
        if (room == null) {
            client.sendEvent("invalidData");
            return;
        }
        room.roundOverConfirms.add(client.getSessionId());
        if (room.roundOverConfirms.size() == room.seats.size()) {
            room.roundOverConfirms.clear();
            room.seats.get(0).sendEvent("nextRound");
        }
    }

    /** A seat that has seen the game-over table leaves; its client then returns to the menu. */
    private synchronized void gameOverConfirm(SocketIOClient client) {
        if (roomOf.get(client.getSessionId()) == null) {
            client.sendEvent("invalidData");
            return;
        }
        client.disconnect();
    }

    /** A seat leaving before the game is over ends the room for everyone. */
    private synchronized void leave(SocketIOClient client) {
        Room room = roomOf.remove(client.getSessionId());
        if (room == null) return;
        room.seats.removeIf(seat -> seat.getSessionId().equals(client.getSessionId()));
        if (!room.over) {
            for (SocketIOClient seat : room.seats) {
                roomOf.remove(seat.getSessionId());
                seat.disconnect();
            }
            room.seats.clear();
        }
        if (room.seats.isEmpty()) rooms.remove(room.id);
    }
}
