/*
 * Runs the plug-in against a BackendPeer over a local websocket and checks, through the frames the
 * peer kept and the output lines the harness waits for, how it connects and subscribes, registers,
 * reconnects, sends heartbeats and handles each kind of pushed message. Apart from one reflective
 * read of the service's key field to recompute the registration HMAC, the tests see the plug-in
 * only through those frames and lines.
 */
package de.fendebex.skincreator;

import static de.fendebex.skincreator.BackendPeer.STEVE;
import static de.fendebex.skincreator.BackendPeer.registerAnswer;
import static de.fendebex.skincreator.BackendPeer.skin;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.fendebex.skincreator.services.BackendWebSocketService;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/**
 * The link to the backend: STOMP, registration, reconnect, heartbeat, and what the backend pushes.
 */
class BackendTest extends PluginTest {
    /**
     * Sent as the CONNECT login and used lower-cased in the signed registration data.
     */
    static final String SERVER_ID = "7A1C2E3F-4B5D-4E6F-8A9B-0C1D2E3F4A5B";

    /**
     * An apply-skin body for STEVE with a fixed signature; the name and value decide whether the
     * plug-in treats it as the default skin.
     */
    static String applySkin(String name, String value) {
        return "{\"player_uuid\":\"" + STEVE + "\",\"name\":\"" + name + "\",\"value\":\"" + value + "\",\"signature\":\"sig\"}";
    }

    @Test
    void connectSubscribesAndRegistersWithTheHmacOfItsOwnTimestamp() throws Exception {
        // A fresh peer that never answers, so the CONNECT and register frames can be examined as
        // sent.
        peer = new BackendPeer();
        harness = Harness.configured(folder, peer.url(), LICENCE).start(true);
        final String register = peer.awaitFrame("/app/server/register");
        // Index 0 is CONNECT because onMessage stores frames in arrival order; heart-beat 0,0
        // turns STOMP's own heart-beats off in both directions.
        assertTrue(peer.frames.get(0).startsWith("CONNECT\naccept-version:1.2\nheart-beat:0,0\nlogin:" + SERVER_ID + "\n"));
        // The peer keys subscriptions by destination, so after stripping the /user/queue/ prefix
        // exactly these eight queues must remain; one missing or extra fails.
        assertEquals(Set.of("register-response", "heartbeat-response", "apply-skin", "skin-cache-update", "skin/player-token-response",
                "skin/player-skins-response", "server-config-update", "errors"), Set.copyOf(peer.subscriptions.keySet().stream()
                .map(destination -> destination.substring("/user/queue/".length())).toList()));
        // A header value keeps the colons after its first one.
        harness.await("Server-assigned session ID: node-1:4711 ");

        // Cutting from the first { to the last } leaves out the STOMP headers and the trailing
        // NUL.
        final JsonObject request = JsonParser.parseString(register.substring(register.indexOf('{'), register.lastIndexOf('}') + 1)).getAsJsonObject();
        // The private static field is read through reflection, so the expected HMAC follows
        // whatever key the service holds.
        final Field key = BackendWebSocketService.class.getDeclaredField("BACKEND_SECRET_KEY");
        key.setAccessible(true);
        final Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(((String) key.get(null)).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // Licence, server id and timestamp joined by |, both ids lower-cased; taking the timestamp
        // from the request itself keeps the check independent of the clock.
        final String data = LICENCE.toLowerCase() + "|" + SERVER_ID.toLowerCase() + "|" + request.get("timestamp").getAsLong();
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8))), request.get("hmac").getAsString());
        assertEquals(LICENCE, request.get("licence_key").getAsString());
    }

    @Test
    void refusedLicenceDisablesThePluginAtRegistrationAndLater() throws Exception {
        harness = Harness.configured(folder.resolve("refused"), refusingBackend, LICENCE).start(true);
        harness.await("Backend error (code 401): Unauthorized");
        harness.await("Disabling SkinCreator");
        // Once disabled, the command no longer runs and the server reports the plug-in as
        // disabled.
        harness.run("skincreator");
        harness.await("plugin SkinCreator - plugin is disabled.");
        harness.close();

        // Refused after registration, with a JWT held: disabled on the next tick, with no reconnect.
        accepted(registerAnswer(false));
        peer.push("errors", "{\"status_code\":401,\"errors\":[\"licence refused\"],\"message\":\"Unauthorized\"}");
        // The plug-in's own line, then the server's as it disables the plug-in.
        harness.await("Disabling SkinCreator", 2);
        harness.run("skincreator");
        harness.await("plugin SkinCreator - plugin is disabled.");
        // One CONNECT over this whole half shows the refusal caused no reconnect; copying first
        // avoids iterating the synchronized list while the peer's thread adds to it.
        assertEquals(1, List.copyOf(peer.frames).stream().filter(frame -> frame.startsWith("CONNECT\n")).count());
    }

    @Test
    void reconnectsAfterADrop() throws Exception {
        accepted(registerAnswer(false));
        // Closing from the peer's side drops the link without the plug-in asking for it.
        peer.connection.close();
        harness.await("WebSocket closed");
        harness.await("Attempting to reconnect to backend...");
        // The same peer takes the new connection's registration.
        peer.accept(registerAnswer(false));
        // The count 2 asks for the success line a second time, one per registration.
        harness.await("Successfully registered with backend.", 2);
    }

    @Test
    void heartbeatCarriesTheJwtAndItsAnswerReplacesJwtAndDefaultSkin() throws Exception {
        accepted(registerAnswer(false), "join Steve", "perm Steve skincreator.command.default");
        harness.await("Steve now wears textures default-value");
        // The first heartbeat must carry the JWT from the register answer.
        assertTrue(peer.awaitFrame("/app/server/heartbeat").contains("Authorization:Bearer jwt-1"));
        // One answer replaces both: the new default skin is put on the player at once.
        peer.push("heartbeat-response", "{\"jwt\":\"jwt-2\",\"default_skin\":{\"value\":\"new-default\",\"signature\":\"s\"}}");
        harness.await("Steve now wears textures new-default");
        harness.run("as Steve skincreator default");
        // The next request carries jwt-2, so the heartbeat's JWT is the one now used.
        assertTrue(peer.awaitFrame("/app/skin/enableDefaultSkin").contains("Authorization:Bearer jwt-2"));
    }

    @Test
    void registerAnswerFillsTheCacheAndDressesOnlinePlayers() throws Exception {
        // The player joins before registration is accepted, so the register answer must dress a
        // player already online.
        peer = new BackendPeer();
        harness = Harness.configured(folder, peer.url(), LICENCE).start(true).run("join Steve", "perm Steve skincreator.command.choose");
        peer.accept(registerAnswer(false, skin("Knight", true)));
        harness.await("Steve now wears textures value-Knight");
        harness.run("as Steve skincreator choose");
        // Slot 9 is the first skin slot, below the row of page buttons.
        harness.await("slot 9: PLAYER_HEAD \"Knight\"");
    }

    @Test
    void applySkinTellsTheDefaultSkinFromAPlayersOwn() throws Exception {
        accepted(registerAnswer(false, skin("Knight", false)), "join Steve", "perm Steve skincreator.command.choose");
        peer.push("apply-skin", applySkin("Knight", "value-Knight"));
        harness.await("[Steve] [SkinCreator] You now wear the skin Knight.");
        // By the reserved name, in any case, and by the default skin's value: no cache entry.
        peer.push("apply-skin", applySkin("default SKIN", "pushed-default"));
        harness.await("Steve now wears textures pushed-default");
        peer.push("apply-skin", applySkin("Other", "default-value"));
        // The count 2 keeps the earlier identical line from satisfying this wait.
        harness.await("Steve now wears textures default-value", 2);
        // A skin the cache lacks becomes an entry of its own.
        peer.push("apply-skin", applySkin("Viking", "value-Viking"));
        harness.await("[Steve] [SkinCreator] You now wear the skin Viking.");
        harness.run("as Steve skincreator choose");
        // Viking follows Knight in slot 10, the cache's arrival order.
        assertEquals("[Steve] opens inventory \"Your skins\"\n  slot 9: PLAYER_HEAD \"Knight\"\n  slot 10: PLAYER_HEAD \"Viking\"",
                harness.await("[Steve] opens inventory"));
    }

    @Test
    void skinCacheUpdateAndServerConfigUpdateReachThePlayer() throws Exception {
        accepted(registerAnswer(false), "join Steve");
        // An UPDATED event with a selected skin puts that skin on the player.
        peer.push("skin-cache-update", "{\"event_type\":\"UPDATED\",\"player_uuid\":\"" + STEVE + "\",\"skin\":" + skin("Ninja", true) + "}");
        harness.await("[Steve] [SkinCreator] You now wear the skin Ninja.");
        // The same event without the nested skin object is only logged as an error.
        peer.push("skin-cache-update", "{\"event_type\":\"UPDATED\",\"player_uuid\":\"" + STEVE + "\"}");
        harness.await("skin-cache-update: missing nested 'skin' object");

        // A default-skin push unapplies Ninja, so the pushed configuration decides the skin.
        peer.push("apply-skin", applySkin("Default Skin", "x"));
        peer.push("server-config-update", "{\"default_skin\":{\"value\":\"config-default\",\"signature\":\"s\"}}");
        harness.await("Steve now wears textures config-default");
        // Without a default skin the player goes back to the vanilla one.
        peer.push("server-config-update", "{}");
        harness.await("Steve now wears textures " + STEVE_VANILLA);
    }

    @Test
    void stompFramesWithCrlfBlankBodiesAndUnknownSubscriptions() throws Exception {
        accepted(registerAnswer(false), "join Steve");
        final String applySkinId = peer.subscriptions.get("/user/queue/apply-skin");
        // Lines ending in CRLF must be read like those ending in LF.
        peer.send("MESSAGE\r\ndestination:/user/queue/apply-skin\r\nsubscription:" + applySkinId + "\r\n\r\n"
                + applySkin("Crlf", "value-Crlf") + "\0");
        harness.await("Steve now wears textures value-Crlf");
        // A body of a single space counts as empty.
        peer.send("MESSAGE\nsubscription:" + applySkinId + "\n\n \0");
        harness.await("[STOMP] Received empty body for subscription=" + applySkinId);
        // sub-99 matches none of the plug-in's subscriptions, so it is logged as having no
        // handler.
        peer.send("MESSAGE\nsubscription:sub-99\n\n{}\0");
        harness.await("[STOMP] No handler found for subscription=sub-99");
    }
}
