package de.fendebex.skincreator;

import static org.junit.jupiter.api.Assertions.fail;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * The tests' own STOMP peer: it plays the backend after an accepted registration, answering and
 * pushing what a test asks for, and keeps every frame the plug-in sends.
 */
final class BackendPeer extends WebSocketServer {
    static final UUID STEVE = UUID.fromString("5627dd98-e6be-3c21-b8a8-e92344183641");

    final List<String> frames = Collections.synchronizedList(new ArrayList<>());
    final Map<String, String> subscriptions = new ConcurrentHashMap<>();
    volatile WebSocket connection;
    private final CountDownLatch started = new CountDownLatch(1);

    BackendPeer() throws InterruptedException {
        super(new InetSocketAddress("localhost", 0));
        start();
        started.await();
    }

    String url() {
        return "ws://localhost:" + getPort() + "/ws/server";
    }

    /**
     * A register answer: the jwt, the skins, a default skin and whether vanilla reset is off.
     */
    static String registerAnswer(boolean disableReset, String... skins) {
        return """
                {"jwt":"jwt-1","player_skins":[%s],"default_skin":{"value":"default-value","signature":"default-sig"},
                "disable_vanilla_skin_reset":%b}""".formatted(String.join(",", skins), disableReset);
    }

    static String skin(String name, boolean selected) {
        return """
                {"id":"%s","name":"%s","value":"value-%2$s","signature":"sig-%2$s","player_uuid":"%s","is_selected":%b}"""
                .formatted(UUID.nameUUIDFromBytes(name.getBytes()), name, STEVE, selected);
    }

    /**
     * Waits for the plug-in's register request and accepts it with the answer.
     */
    String accept(String registerAnswer) {
        final String register = awaitFrame("/app/server/register");
        push("register-response", registerAnswer);
        return register;
    }

    /**
     * Sends a MESSAGE on the plug-in's subscription to /user/queue/{queue}.
     */
    void push(String queue, String json) {
        send("MESSAGE\ndestination:/user/queue/" + queue + "\nsubscription:" + subscriptions.get("/user/queue/" + queue)
                + "\nmessage-id:" + UUID.randomUUID() + "\n\n" + json + "\0");
    }

    void send(String frame) {
        connection.send(frame);
    }

    /**
     * Takes the next frame the plug-in sent to the destination; CLOSED once the plug-in closed
     * the socket.
     */
    String awaitFrame(String destination) {
        final long end = System.currentTimeMillis() + 75_000;
        while (System.currentTimeMillis() < end) {
            synchronized (frames) {
                for (String frame : frames) {
                    if (frame.contains("destination:" + destination + "\n") || frame.equals(destination)) {
                        frames.remove(frame);
                        return frame;
                    }
                }
            }
            Harness.sleep(20);
        }
        return fail("No frame sent to " + destination);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket webSocket, ClientHandshake handshake) {
        connection = webSocket;
    }

    @Override
    public void onMessage(WebSocket webSocket, String frame) {
        frames.add(frame);
        if (frame.startsWith("CONNECT\n")) {
            webSocket.send("CONNECTED\nversion:1.2\nsession:node-1:4711\n\n\0");
        } else if (frame.startsWith("SUBSCRIBE\n")) {
            final String id = frame.replaceAll("(?s).*\nid:([^\n]*)\n.*", "$1");
            subscriptions.put(frame.replaceAll("(?s).*\ndestination:([^\n]*)\n.*", "$1"), id);
        }
    }

    @Override
    public void onClose(WebSocket webSocket, int code, String reason, boolean remote) {
        frames.add("CLOSED");
    }

    @Override
    public void onError(WebSocket webSocket, Exception ex) {
    }
}
