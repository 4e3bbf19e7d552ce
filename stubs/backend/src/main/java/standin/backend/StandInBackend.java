// Stand-in for the vendor's backend, which can't be had here. It speaks STOMP 1.2 over a WebSocket on
// ws://localhost:8080/ws/server and, standing in for a licence server, refuses every SEND with a 401.
// It also serves, on http://localhost:8081, the Minetools profile lookup and the version file.
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public final class StandInBackend extends WebSocketServer {
    private static final Gson GSON = new Gson();
    /**
     * The destination each subscription id of a connection stands for.
     */
    private final Map<WebSocket, Map<String, String>> subscriptions = new ConcurrentHashMap<>();
    private final AtomicInteger messageIds = new AtomicInteger();

    private StandInBackend(int port) {
        super(new InetSocketAddress("localhost", port));
    }

    public static void main(String[] args) throws IOException {
        new StandInBackend(Integer.getInteger("backend.port", 8080)).start();
        final HttpServer web = HttpServer.create(new InetSocketAddress("localhost", Integer.getInteger("web.port", 8081)), 0);
        web.createContext("/profile/", exchange -> answer(exchange, profile(exchange.getRequestURI().getPath().substring("/profile/".length()))));
        web.createContext("/version.json", exchange -> answer(exchange, read("version.json")));
        web.start();
        System.out.println("Profile lookup and version file on http://localhost:" + web.getAddress().getPort());
    }

    private static String read(String resource) throws IOException {
        try (InputStream stream = StandInBackend.class.getResourceAsStream("/" + resource)) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The answer of the profile lookup: the textures property inside the raw object, none for a
     * player the profiles file doesn't know.
     */
    private static String profile(String uuid) throws IOException {
        final JsonObject profiles;
        try (InputStreamReader reader = new InputStreamReader(StandInBackend.class.getResourceAsStream("/profiles.json"), StandardCharsets.UTF_8)) {
            profiles = GSON.fromJson(reader, JsonObject.class);
        }
        final JsonObject raw = new JsonObject();
        raw.addProperty("id", uuid.replace("-", ""));
        final JsonArray properties = new JsonArray();
        if (profiles.has(uuid)) {
            final JsonObject known = profiles.getAsJsonObject(uuid);
            raw.addProperty("name", known.get("name").getAsString());
            final JsonObject textures = new JsonObject();
            textures.addProperty("name", "textures");
            textures.add("value", known.get("value"));
            textures.add("signature", known.get("signature"));
            properties.add(textures);
        }
        raw.add("properties", properties);
        final JsonObject answer = new JsonObject();
        answer.add("raw", raw);
        return answer.toString();
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        System.out.println("HTTP " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + json);
        final byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void onStart() {
        System.out.println("Backend listening on ws://localhost:" + getPort() + "/ws/server");
    }

    @Override
    public void onOpen(WebSocket connection, ClientHandshake handshake) {
        System.out.println("Connection from " + connection.getRemoteSocketAddress() + " to " + handshake.getResourceDescriptor());
        subscriptions.put(connection, new ConcurrentHashMap<>());
    }

    @Override
    public void onMessage(WebSocket connection, String frame) {
        System.out.println("<<< " + frame.replace("\0", "^@"));
        final String[] parts = frame.replace("\r\n", "\n").split("\n\n", 2);
        final String[] lines = parts[0].split("\n");
        final Map<String, String> headers = new LinkedHashMap<>();
        for (String line : List.of(lines).subList(1, lines.length)) {
            final int colon = line.indexOf(':');
            if (colon > 0) {
                // When a header repeats, put keeps the last value, whereas STOMP 1.2 says the
                // first entry should be used; header values are also not unescaped here as STOMP
                // 1.2 requires.
                headers.put(line.substring(0, colon), line.substring(colon + 1));
            }
        }
        switch (lines[0].strip()) {
            case "CONNECT", "STOMP" -> send(connection, "CONNECTED\nversion:1.2\nsession:" + UUID.randomUUID() + "\nheart-beat:0,0\n\n");
            case "SUBSCRIBE" -> subscriptions.get(connection).put(headers.get("id"), headers.get("destination"));
            case "SEND" -> refuse(connection);
            // Closes at once, without the RECEIPT a STOMP 1.2 server sends when DISCONNECT asks
            // for one.
            case "DISCONNECT" -> connection.close();
            // Other STOMP 1.2 client frames, such as UNSUBSCRIBE, ACK, NACK, BEGIN, COMMIT and
            // ABORT, get an ERROR frame here.
            default -> send(connection, "ERROR\nmessage:unknown command\n\n");
        }
    }

    /**
     * No licence is accepted here: every request gets a 401 on the client's errors subscription.
     */
    private void refuse(WebSocket connection) {
        final String subscription = subscriptions.get(connection).entrySet().stream()
                .filter(entry -> "/user/queue/errors".equals(entry.getValue()))
                .map(Map.Entry::getKey).findFirst().orElse(null);
        final Map<String, Object> error = new LinkedHashMap<>();
        error.put("status_code", 401);
        error.put("errors", List.of("The licence is not valid for this server."));
        error.put("message", "Unauthorized");
        if (subscription == null) {
            send(connection, "ERROR\nmessage:Unauthorized\n\n" + GSON.toJson(error));
            return;
        }
        send(connection, "MESSAGE\ndestination:/user/queue/errors\nsubscription:" + subscription
                + "\nmessage-id:" + messageIds.incrementAndGet() + "\ncontent-type:application/json\n\n" + GSON.toJson(error));
    }

    private void send(WebSocket connection, String frame) {
        System.out.println(">>> " + frame + "^@");
        connection.send(frame + "\0");
    }

    @Override
    public void onClose(WebSocket connection, int code, String reason, boolean remote) {
        subscriptions.remove(connection);
        System.out.println("Connection closed (code=" + code + ", reason=" + reason + ")");
    }

    @Override
    public void onError(WebSocket connection, Exception ex) {
        System.out.println("Error: " + ex);
    }
}
