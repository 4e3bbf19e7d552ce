/*
 * Keeps a STOMP session over a WebSocket to a backend and turns its pushed messages into changes
 * to the skin repository and to players' visible skins. The sequence runs as follows: connect
 * opens the socket, onOpen sends CONNECT, the CONNECTED reply subscribes the handlers and sends a
 * signed register request, and the register response stores the JWT and starts the periodic
 * heartbeat. Incoming text is parsed into frames, and MESSAGE frames are routed by subscription id
 * to the on… handlers. Those handlers update the shared default skin, the opt-out set and the
 * repository, then move any player-facing work onto the Bukkit main thread. When the socket
 * closes, a reconnect loop repeats the sequence until disconnect sets the shutting-down flag.
 */
package de.fendebex.skincreator.services;

import com.google.gson.Gson;

import de.fendebex.skincreator.entities.Environment;
import de.fendebex.skincreator.entities.Skin;
import de.fendebex.skincreator.entities.SkinProperty;
import de.fendebex.skincreator.entities.websocket.ApplySkinEvent;
import de.fendebex.skincreator.entities.websocket.HeartbeatResponse;
import de.fendebex.skincreator.entities.websocket.HmacRequest;
import de.fendebex.skincreator.entities.websocket.PlayerSkinListResponse;
import de.fendebex.skincreator.entities.websocket.PlayerSkinRequest;
import de.fendebex.skincreator.entities.websocket.PlayerTokenRequest;
import de.fendebex.skincreator.entities.websocket.PlayerTokenResponse;
import de.fendebex.skincreator.entities.websocket.RegisterRequest;
import de.fendebex.skincreator.entities.websocket.RegisterResponse;
import de.fendebex.skincreator.entities.websocket.SelectPlayerSkinRequest;
import de.fendebex.skincreator.entities.websocket.ServerConfigUpdateEvent;
import de.fendebex.skincreator.entities.websocket.SkinCacheUpdateEvent;
import de.fendebex.skincreator.entities.websocket.SkinResponse;
import de.fendebex.skincreator.entities.websocket.WebSocketErrorResponse;
import de.fendebex.skincreator.repository.ISkinRepository;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.jetbrains.annotations.Nullable;

/**
 * Four kinds of thread touch this object: the WebSocket client's thread (frame handling, onClose),
 * the heartbeat thread, the reconnect thread, and the server main thread (disconnect, plus the
 * tasks queued with runTask). That is why the fields read across threads are volatile, atomic or
 * concurrent collections.
 */
public class BackendWebSocketService {

    /**
     * Key for the HMAC in createHmac. It is fixed for every instance, so the backend can only tell
     * servers apart by the licence and server ids that are signed with it.
     */
    private static final String BACKEND_SECRET_KEY = "<backend-hmac-secret>";
    /**
     * A single Gson instance both serialises outgoing bodies and parses every incoming message
     * body.
     */
    private static final Gson gson = new Gson();

    private final Plugin plugin;
    private final SkinService skinService;
    private final ISkinRepository skinRepository;

    /**
     * The current socket. connect and each reconnect attempt replace it, and disconnect nulls it.
     * The inner client's callbacks compare themselves with this field, so events from a replaced
     * client are ignored.
     */
    @Nullable
    private StompWebSocketClient client;

    private final String backendUrl;
    private final String licenceId;
    private final String serverId;

    /**
     * Only subscribe increments this, and nothing resets it. After a reconnect the ids go on from
     * where they stopped: eight subscriptions per session give sub-0 to sub-7, then sub-8 to
     * sub-15.
     */
    private int subscriptionCounter = 0;
    /**
     * Maps a subscription id to the handler that receives its MESSAGE bodies. It is cleared on
     * every CONNECTED frame, so only the current session's ids are ever resolved.
     */
    private final Map<String, Consumer<String>> subscriptions = new ConcurrentHashMap<>();

    /**
     * Set from the register and heartbeat responses, and cleared on close and on disconnect. While
     * it is null, every request method logs a warning and sends nothing.
     */
    @Nullable
    private String jwt;
    /**
     * Set true as soon as the CONNECTED frame arrives, before the register response. The reconnect
     * loop keeps trying while it is false, and disconnect only sends deactivate when it is true.
     */
    private volatile boolean registered = false;
    /**
     * Refreshed from the register response, each heartbeat response and each server-config-update
     * event.
     */
    @Getter
    private volatile boolean disableVanillaSkinReset;

    // The default skin pushed by the backend; null when none is configured.
    private final AtomicReference<SkinProperty> defaultSkin = new AtomicReference<>();
    /**
     * One callback per player. If a second token request for the same player is made before the
     * answer, it replaces the first callback, and only the latest one is called.
     */
    private final Map<UUID, Consumer<PlayerTokenResponse>> pendingTokenRequests = new ConcurrentHashMap<>();
    // Players for whom the pushed default skin is currently not applied
    private final Set<UUID> defaultSkinOptedOutPlayers = ConcurrentHashMap.newKeySet();

    /**
     * Created anew by startHeartbeat after each register response and shut down by disconnect.
     */
    @Nullable
    private ScheduledExecutorService heartbeatExecutor;
    /**
     * Runs at most one reconnectLoop at a time, on a daemon thread. It is not final because
     * connect replaces it after disconnect has shut it down.
     */
    private ScheduledExecutorService reconnectExecutor = newReconnectExecutor();
    /**
     * True while a reconnect loop is queued or running. It is cleared on success, on interrupt or
     * on rejection, so that a later close can start a new loop.
     */
    private final AtomicBoolean reconnecting = new AtomicBoolean(false);
    /**
     * While it is set, onClose does not schedule a reconnect. disconnect and a 401 error set it,
     * and connect clears it.
     */
    private final AtomicBoolean shuttingDown = new AtomicBoolean(false);

    public BackendWebSocketService(Plugin plugin,
                                   SkinService skinService,
                                   ISkinRepository skinRepository,
                                   String backendUrl,
                                   String licenceId,
                                   String serverId) {
        this.plugin = plugin;
        this.skinService = skinService;
        this.skinRepository = skinRepository;
        this.backendUrl = backendUrl;
        this.licenceId = licenceId;
        this.serverId = serverId;
    }

    /**
     * A daemon thread, so a sleeping reconnect loop never keeps the JVM alive on shutdown.
     */
    private static ScheduledExecutorService newReconnectExecutor() {
        return Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "SkinCreator-Reconnect");
            t.setDaemon(true);
            return t;
        });
    }

    public void connect() {
        // Cleared, and the executor that disconnect shut down replaced, so that a connect after an
        // earlier disconnect can reconnect on close again.
        shuttingDown.set(false);
        if (reconnectExecutor.isShutdown()) {
            reconnectExecutor = newReconnectExecutor();
        }
        try {
            final URI uri = new URI(backendUrl);
            client = new StompWebSocketClient(uri);
            // Blocks the caller for up to 10 seconds while the socket opens. Registration is not
            // done when this returns: it goes on asynchronously through onOpen, the CONNECTED
            // frame and the register response.
            client.connectBlocking(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that InterruptedException cleared, so callers further up
            // can still see it.
            Thread.currentThread().interrupt();
            plugin.getLogger().log(Level.SEVERE, "Unable to connect to backend WebSocket!", e);
            scheduleReconnect();
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Unable to connect to backend WebSocket!", e);
            scheduleReconnect();
        }
    }

    /**
     * Meant for plugin shutdown on the main thread. It stops both executors first so that no
     * heartbeat or reconnect runs during the close, then says goodbye to the backend, then drops
     * the session state.
     */
    public void disconnect() {
        shuttingDown.set(true);

        if (heartbeatExecutor != null) {
            // shutdownNow interrupts a heartbeat that is running at that moment, rather than
            // waiting for it.
            heartbeatExecutor.shutdownNow();
            heartbeatExecutor = null;
        }
        // Cleared before the shutdown, because the interrupted loop may exit without reaching its
        // own reset.
        reconnecting.set(false);
        // shutdownNow is permanent. Any later scheduleReconnect is rejected, and the flag is reset
        // there, until connect makes a new executor.
        reconnectExecutor.shutdownNow();

        // Deactivate needs the open socket and the JWT, so it is sent before the close and before
        // the fields are cleared. If not registered, the socket is closed without waiting, since
        // one still opening would never answer the close. Nulling the field makes its later
        // callbacks ignored.
        if (client != null && registered && jwt != null) {
            try {
                sendDeactivate();
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Error sending deactivate", e);
            }
            try {
                // Waits for the close handshake to finish. onClose from this client still sees
                // itself as the current client, but shuttingDown stops it from scheduling a
                // reconnect.
                client.closeBlocking();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (Exception ignored) {
            }
        } else if (client != null) {
            client.close();
        }

        client = null;
        registered = false;
        jwt = null;
    }

    /**
     * compareAndSet lets only the first caller start a loop. For example, a close and a failed
     * connect arriving together queue a single loop. If the executor is already shut down, the
     * rejection resets the flag so the service is not stuck thinking a loop is running.
     */
    private void scheduleReconnect() {
        if (!reconnecting.compareAndSet(false, true)) return;
        try {
            reconnectExecutor.execute(this::reconnectLoop);
        } catch (RejectedExecutionException e) {
            reconnecting.set(false);
        }
    }

    /**
     * Always waits one delay before the first attempt: 60 s in production, 10 s otherwise. It then
     * alternates between attempt and delay until the socket reconnects, registered turns true, or
     * the thread is interrupted.
     */
    private void reconnectLoop() {
        if (!waitBeforeReconnect()) return;
        // registered is written by the socket thread in onStompConnected. It is volatile, so this
        // loop sees it without extra locking.
        while (!registered) {
            if (Thread.currentThread().isInterrupted()) {
                reconnecting.set(false);
                return;
            }
            plugin.getLogger().info("Attempting to reconnect to backend...");
            if (attemptReconnect()) {
                return;
            }
            if (!waitBeforeReconnect()) {
                return;
            }
        }
        reconnecting.set(false);
    }

    /**
     * Returns false, after clearing the reconnecting flag, when the sleep is interrupted. That
     * happens when disconnect calls shutdownNow on the reconnect executor.
     */
    private boolean waitBeforeReconnect() {
        try {
            TimeUnit.SECONDS.sleep(reconnectDelaySeconds());
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            reconnecting.set(false);
            return false;
        }
    }

    /**
     * Returns true to mean "stop looping", both when the socket opened and when the thread was
     * interrupted. It returns false only after a timeout or an exception.
     */
    private boolean attemptReconnect() {
        try {
            final StompWebSocketClient newClient = new StompWebSocketClient(new URI(backendUrl));
            // Assigned before connecting because onOpen sends CONNECT through sendRaw, which reads
            // this field. Assigning it afterwards would send the frame on the old client and make
            // the new client's callbacks look stale.
            client = newClient;
            // connectBlocking returns false on a 10-second timeout. That case falls through to the
            // warning below and to another delay.
            if (newClient.connectBlocking(10, TimeUnit.SECONDS)) {
                reconnecting.set(false);
                return true;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            reconnecting.set(false);
            return true; // interrupted: stop the reconnect loop
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, e, () -> "Reconnect attempt failed.");
        }
        plugin.getLogger().warning(() -> "Reconnect failed, retrying in " + reconnectDelaySeconds() + "s...");
        return false;
    }

    /**
     * The same value serves as the delay in waitBeforeReconnect and as the number shown in the
     * retry log.
     */
    private int reconnectDelaySeconds() {
        return skinService.detectEnvironment() == Environment.PRODUCTION ? 60 : 10;
    }

    /**
     * Runs on the socket thread for each CONNECTED frame, including those after a reconnect. The
     * old subscription ids belong to the previous session, so they are cleared before new ones are
     * made. Subscribing happens before sendRegister so that the register-response handler already
     * exists when the reply comes.
     */
    private void onStompConnected(Map<String, String> headers) {
        registered = true;
        reconnecting.set(false);
        subscriptions.clear();
        // A placeholder is used when the frame has no session header.
        String sessionId = headers.getOrDefault("session", "<not provided>");
        plugin.getLogger().info(() -> "STOMP connected. Server-assigned session ID: " + sessionId
                + " (backend must send apply-skin events to this session)");
        subscribe("/user/queue/register-response", this::onRegisterResponse);
        subscribe("/user/queue/heartbeat-response", this::onHeartbeatResponse);
        subscribe("/user/queue/apply-skin", this::onApplySkin);
        subscribe("/user/queue/skin-cache-update", this::onSkinCacheUpdate);
        subscribe("/user/queue/skin/player-token-response", this::onPlayerTokenResponse);
        subscribe("/user/queue/skin/player-skins-response", this::onPlayerSkinListResponse);
        subscribe("/user/queue/server-config-update", this::onServerConfigUpdate);
        subscribe("/user/queue/errors", this::onErrorResponse);
        sendRegister();
    }

    /**
     * The only signed request sent without a JWT, since its response is what supplies the JWT. If
     * the HMAC cannot be built, nothing is sent and the server stays without a JWT until the next
     * CONNECTED frame.
     */
    private void sendRegister() {
        final long requestTime = System.currentTimeMillis();
        final String hmacHash = createHmac(requestTime);
        if (hmacHash == null) {
            plugin.getLogger().warning("Unable to create HMAC, cannot register with backend.");
            return;
        }
        final List<UUID> onlinePlayers = Bukkit.getOnlinePlayers().stream()
                .map(Player::getUniqueId)
                .collect(Collectors.toList());
        // The player count is sent next to the list of UUIDs, and both come from the same snapshot
        // of online players.
        final RegisterRequest request = new RegisterRequest(licenceId, serverId, requestTime, onlinePlayers.size(), hmacHash, onlinePlayers);
        sendMessage("/app/server/register", request, null);
    }

    /**
     * Runs on the heartbeat thread. With no JWT, for example between a close and the next register
     * response, it only logs and skips that beat.
     */
    private void sendHeartbeat() {
        if (jwt == null) {
            plugin.getLogger().warning("Not connected to backend, cannot send heartbeat.");
            return;
        }
        final long requestTime = System.currentTimeMillis();
        final String hmacHash = createHmac(requestTime);
        if (hmacHash == null) {
            plugin.getLogger().warning("Unable to create HMAC, cannot send heartbeat to backend.");
            return;
        }
        final HmacRequest heartbeat = new HmacRequest(licenceId, serverId, requestTime, Bukkit.getOnlinePlayers().size(), hmacHash);
        sendMessage("/app/server/heartbeat", heartbeat, jwt);
    }

    /**
     * Called only from disconnect, while the socket and the JWT are both still present.
     */
    private void sendDeactivate() {
        if (jwt == null) {
            plugin.getLogger().warning("Not connected to backend, cannot send deactivate.");
            return;
        }
        final long requestTime = System.currentTimeMillis();
        final String hmacHash = createHmac(requestTime);
        if (hmacHash == null) {
            plugin.getLogger().warning("Unable to create HMAC, cannot send deactivate to backend.");
            return;
        }
        final HmacRequest deactivate = new HmacRequest(licenceId, serverId, requestTime, Bukkit.getOnlinePlayers().size(), hmacHash);
        sendMessage("/app/server/deactivate", deactivate, jwt);
    }

    /**
     * The callback runs later on the socket thread, from onPlayerTokenResponse. When there is no
     * JWT it is neither stored nor called.
     */
    public void requestPlayerToken(UUID playerUuid, String playerName, List<String> skinUuids, Consumer<PlayerTokenResponse> callback) {
        if (jwt == null) {
            plugin.getLogger().warning("Not connected to backend, cannot request player token.");
            return;
        }
        // Stored before sending, so even a very fast response finds its callback.
        pendingTokenRequests.put(playerUuid, callback);
        sendMessage("/app/skin/getPlayerToken", new PlayerTokenRequest(playerUuid, playerName, skinUuids), jwt);
    }

    /**
     * Asks the backend for the list of skins available for the given player.
     * The response is handled asynchronously by {@link #onPlayerSkinListResponse(String)}.
     *
     * @param playerUuid the player whose skins should be fetched
     */
    public void requestPlayerSkins(UUID playerUuid) {
        if (jwt == null) {
            plugin.getLogger().warning("Not connected to backend, cannot request player skins.");
            return;
        }
        sendMessage("/app/skin/getPlayerSkins", new PlayerSkinRequest(playerUuid), jwt);
    }

    /**
     * Tells the backend to reset the player's skin and marks the player as opted out
     * of the pushed default skin.
     *
     * @param playerUuid the player to reset
     */
    public void resetPlayerSkin(UUID playerUuid) {
        if (jwt == null) {
            plugin.getLogger().warning("Not connected to backend, cannot reset player skin.");
            return;
        }
        defaultSkinOptedOutPlayers.add(playerUuid);
        sendMessage("/app/skin/resetPlayerSkin", new PlayerSkinRequest(playerUuid), jwt);
    }

    /**
     * Tells the backend to apply one of the player's skins and clears any
     * default-skin opt-out.
     *
     * @param playerUuid the player
     * @param cacheId    the cache UUID of the skin to select
     */
    public void selectPlayerSkin(UUID playerUuid, UUID cacheId) {
        if (jwt == null) {
            plugin.getLogger().warning("Not connected to backend, cannot select player skin.");
            return;
        }
        defaultSkinOptedOutPlayers.remove(playerUuid);
        sendMessage("/app/skin/selectPlayerSkin", new SelectPlayerSkinRequest(playerUuid, cacheId), jwt);
    }

    /**
     * Tells the backend to re-enable the pushed default skin for the player and clears
     * the player's default-skin opt-out.
     *
     * @param playerUuid the player
     */
    public void enableDefaultSkin(UUID playerUuid) {
        if (jwt == null) {
            plugin.getLogger().warning("Not connected to backend, cannot enable default skin.");
            return;
        }
        defaultSkinOptedOutPlayers.remove(playerUuid);
        sendMessage("/app/skin/enableDefaultSkin", new PlayerSkinRequest(playerUuid), jwt);
    }

    /** @return the currently pushed default skin, or null when none is configured. */
    public @Nullable SkinProperty getDefaultSkin() {
        return defaultSkin.get();
    }

    /** @return true if this player is opted out of the pushed default skin. */
    public boolean isDefaultSkinOptedOut(UUID playerUuid) {
        return defaultSkinOptedOutPlayers.contains(playerUuid);
    }

    /** Clears a player's default-skin opt-out. */
    public void clearDefaultSkinOptOut(UUID playerUuid) {
        defaultSkinOptedOutPlayers.remove(playerUuid);
    }

    /**
     * Each successful registration, including the one after a reconnect, replaces the whole
     * repository with the backend's list. It also replaces the default skin, the vanilla-reset
     * flag and the full opt-out set, then restarts the heartbeat. The opt-out set is cleared first
     * so that it matches the backend's list exactly, with no players left over from before.
     */
    private void onRegisterResponse(String json) {
        final RegisterResponse response = gson.fromJson(json, RegisterResponse.class);
        jwt = response.getJwt();
        plugin.getLogger().info("Successfully registered with backend.");
        skinRepository.setSkins(response.getPlayerSkins().stream().map(SkinResponse::toSkin).collect(Collectors.toList()));
        defaultSkin.set(response.getDefaultSkin() != null ? response.getDefaultSkin().toSkinProperty() : null);
        disableVanillaSkinReset = response.isDisableVanillaSkinReset();
        defaultSkinOptedOutPlayers.clear();
        if (response.getDefaultSkinOptedOutPlayers() != null) {
            defaultSkinOptedOutPlayers.addAll(response.getDefaultSkinOptedOutPlayers());
        }
        startHeartbeat();
        // Apply skins for any players who were already online when we registered
        Bukkit.getScheduler().runTask(plugin, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                skinService.applyWithoutRevert(player);
            }
        });
    }

    /**
     * Each heartbeat response brings a new JWT, which replaces the stored one. Online players are
     * re-evaluated only when the default skin or the vanilla-reset flag differs from the stored
     * value. For example, if the default goes from a skin to null, changed becomes true and a
     * reapply is queued; if both values are the same as before, nothing is queued.
     */
    private void onHeartbeatResponse(String json) {
        final HeartbeatResponse response = gson.fromJson(json, HeartbeatResponse.class);
        jwt = response.getJwt();
        final SkinProperty newDefault = response.getDefaultSkin() != null ? response.getDefaultSkin().toSkinProperty() : null;
        final boolean newDisableVanilla = response.isDisableVanillaSkinReset();
        // The comparison is done before the fields are overwritten, because afterwards it would
        // always find them equal.
        final boolean changed = !Objects.equals(defaultSkin.get(), newDefault)
                || disableVanillaSkinReset != newDisableVanilla;
        defaultSkin.set(newDefault);
        disableVanillaSkinReset = newDisableVanilla;
        if (changed) {
            plugin.getLogger().info("Default-skin configuration changed via heartbeat, re-evaluating online players.");
            reapplyDefaultSkinToOnlinePlayers();
        }
    }

    /**
     * Unlike the heartbeat path, this reapplies to every online player on every event, even when
     * the values did not change.
     */
    private void onServerConfigUpdate(String json) {
        final ServerConfigUpdateEvent event = gson.fromJson(json, ServerConfigUpdateEvent.class);
        defaultSkin.set(event.getDefaultSkin() != null ? event.getDefaultSkin().toSkinProperty() : null);
        disableVanillaSkinReset = event.isDisableVanillaSkinReset();
        // Read once into a local so that the log message shows the value set by this event.
        final boolean hasDefault = defaultSkin.get() != null;
        plugin.getLogger().info(() -> "Received server-config-update: default_skin=" + hasDefault
                + ", disable_vanilla_skin_reset=" + disableVanillaSkinReset);
        reapplyDefaultSkinToOnlinePlayers();
    }

    // Re-applies the correct (default vs. real) skin to every online player on the next
    // tick, reflecting any changed default-skin configuration. Bukkit API must run on main.
    private void reapplyDefaultSkinToOnlinePlayers() {
        Bukkit.getScheduler().runTask(plugin, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                skinService.applyWithRevert(player);
            }
        });
    }

    /**
     * First marks all of the player's cached skins as not applied. It then either applies the
     * pushed default skin without caching it, or makes one cached entry applied and activates it.
     * In both cases the player's opt-out is cleared. Any online-player work is queued on the main
     * thread.
     */
    private void onApplySkin(String json) {
        plugin.getLogger().info(() -> "Raw payload: " + json);
        final ApplySkinEvent event = gson.fromJson(json, ApplySkinEvent.class);

        if (event.getPlayerUuid() == null) {
            plugin.getLogger().warning(() -> "Received event with null playerUuid – ignoring. Raw: " + json);
            return;
        }

        // Done before either branch, so afterwards at most the one entry chosen below is marked
        // applied.
        skinRepository.unapplySkinsOfPlayer(event.getPlayerUuid());

        // The pushed default skin arrives as a regular apply-skin event carrying the default
        // skin's value/signature (or named "Default Skin"). It does not create a cache entry.
        if (isDefaultSkinEvent(event)) {
            // An explicit default push means the default is eligible again.
            defaultSkinOptedOutPlayers.remove(event.getPlayerUuid());
            final Player defaultPlayer = Bukkit.getPlayer(event.getPlayerUuid());
            if (defaultPlayer != null) {
                plugin.getLogger().info(() -> "Player " + defaultPlayer.getName()
                        + " is online – applying pushed default skin.");
                Bukkit.getScheduler().runTask(plugin, () -> skinService.applyDefaultSkin(
                        defaultPlayer, event.getValue(), event.getSignature()));
            } else {
                plugin.getLogger().info(() -> "Player " + event.getPlayerUuid()
                        + " is not online – default skin opt-out cleared.");
            }
            return;
        }

        // Try to reuse an existing cache entry with the same value to preserve its uuid
        final Optional<Skin> existingMatch = skinRepository.getSkinsByPlayer(event.getPlayerUuid())
                .stream()
                .filter(s -> s.getSkinProperty() != null
                        && Objects.equals(s.getSkinProperty().getValue(), event.getValue()))
                .findFirst();

        final Skin skin;
        if (existingMatch.isPresent()) {
            skin = existingMatch.get();
            skin.setApplied(true);
            plugin.getLogger().info(() -> "apply-skin: matched existing cache entry for player="
                    + event.getPlayerUuid() + ", skin=" + skin.getName());
        } else {
            // No matching entry: create a new, applied cache entry with a random uuid
            skin = new Skin(
                    UUID.randomUUID(),
                    event.getPlayerUuid(),
                    null,
                    event.getName(),
                    new SkinProperty(event.getName(), event.getValue(), event.getSignature()),
                    Map.of(),
                    true,
                    false
            );
            skinRepository.addSkin(skin);
            plugin.getLogger().info(() -> "apply-skin: no cache entry found, created new entry for player="
                    + event.getPlayerUuid() + ", skin=" + event.getName());
        }

        // Explicitly applying a skin clears any default-skin opt-out.
        defaultSkinOptedOutPlayers.remove(event.getPlayerUuid());

        // Bukkit.getPlayer returns null for a player who is offline. The cache change above still
        // stands in that case.
        final Player player = Bukkit.getPlayer(event.getPlayerUuid());
        if (player != null) {
            plugin.getLogger().info(() -> "Player " + player.getName() + " is online – applying skin.");
            Bukkit.getScheduler().runTask(plugin, () -> skinService.activateSkin(player, skin));
        } else {
            plugin.getLogger().info(() -> "Player " + event.getPlayerUuid() + " is not online – cache updated only.");
        }
    }

    // The backend pushes the default skin through the regular apply-skin event. Detect it
    // by the reserved "Default Skin" name or by the texture value matching the default skin.
    private boolean isDefaultSkinEvent(ApplySkinEvent event) {
        if ("Default Skin".equalsIgnoreCase(event.getName())) return true;
        final SkinProperty defaultSkin = this.defaultSkin.get();
        return defaultSkin != null && defaultSkin.getValue() != null
                && defaultSkin.getValue().equals(event.getValue());
    }

    /**
     * The skin is added to the repository whether or not it is applied. It is activated at once
     * only when it is marked applied and the player is online. A missing nested skin is logged
     * with at most the first 200 characters of the JSON; a 50-character payload is shown whole.
     */
    private void onSkinCacheUpdate(String json) {
        final SkinCacheUpdateEvent event = gson.fromJson(json, SkinCacheUpdateEvent.class);
        if (event.getSkin() == null) {
            plugin.getLogger().warning(() -> "skin-cache-update: missing nested 'skin' object – ignoring. Raw (first 200): "
                    + json.substring(0, Math.min(200, json.length())));
            return;
        }
        // Whether an entry with the same id is replaced or added again is up to the repository's
        // addSkin.
        final Skin skin = event.getSkin().toSkin();
        plugin.getLogger().info(() -> "Received skin-cache-update (type=" + event.getEventType() + ") for player "
                + event.getPlayerUuid() + ", skin=" + skin.getName() + " (" + skin.getUuid() + "), applied=" + skin.isApplied());
        skinRepository.addSkin(skin);
        if (skin.isApplied()) {
            final Player player = Bukkit.getPlayer(event.getPlayerUuid());
            if (player != null) {
                plugin.getLogger().info(() -> "Skin is marked as applied, re-applying updated skin to " + player.getName() + ".");
                Bukkit.getScheduler().runTask(plugin, () -> skinService.activateSkin(player, skin));
            }
        }
    }

    /**
     * Runs on the socket thread, and so does the callback. Removing the entry makes each callback
     * fire at most once. A response for a player with no pending request is dropped.
     */
    private void onPlayerTokenResponse(String json) {
        final PlayerTokenResponse response = gson.fromJson(json, PlayerTokenResponse.class);
        final Consumer<PlayerTokenResponse> callback = pendingTokenRequests.remove(response.getPlayerUuid());
        if (callback != null) callback.accept(response);
    }

    /**
     * Replaces only this player's cached skins with the backend's list, then makes sure the
     * applied one is shown if the player is online. The lookup for the online player happens on
     * the main thread, inside the task.
     */
    private void onPlayerSkinListResponse(String json) {
        final PlayerSkinListResponse response = gson.fromJson(json, PlayerSkinListResponse.class);
        final List<Skin> skins = response.getData().stream()
                .map(SkinResponse::toSkin)
                .collect(Collectors.toList());
        plugin.getLogger().info(() -> "Received " + skins.size() + " skin(s) for player "
                + response.getPlayerUuid() + ": "
                + skins.stream()
                .map(s -> s.getName() + (s.isApplied() ? " [applied]" : ""))
                .collect(Collectors.toList()));
        skinRepository.replaceSkinsOfPlayer(response.getPlayerUuid(), skins);
        // Ensure the correct skin is held and broadcast
        Bukkit.getScheduler().runTask(plugin, () -> {
            final Player player = Bukkit.getPlayer(response.getPlayerUuid());
            if (player != null) {
                skinService.applyWithoutRevert(player);
            }
        });
    }

    /**
     * Every error is logged. Only status 401 also disables the plugin.
     */
    private void onErrorResponse(String json) {
        final WebSocketErrorResponse error = gson.fromJson(json, WebSocketErrorResponse.class);
        plugin.getLogger().severe(() -> "Backend error (code " + error.getStatusCode() + "): " + error.getMessage());
        if (!error.getErrors().isEmpty()) {
            plugin.getLogger().severe(() -> "Error details: " + error.getErrors());
        }
        plugin.getLogger().severe(() -> "Raw error response: " + json);

        // shuttingDown keeps a close before the next tick from triggering a reconnect. disconnect
        // is left to onDisable on the main thread: its closeBlocking waits for the close handshake,
        // which only this socket thread could read.
        if (error.getStatusCode() == 401) {
            plugin.getLogger().severe("Received 401 Unauthorized from backend – check your Licence_Id and Server_Id in config.yml. Disabling SkinCreator.");
            // Set at once on the socket thread, because disabling the plugin has to wait for the
            // next main-thread tick.
            shuttingDown.set(true);
            Bukkit.getScheduler().runTask(plugin, () -> Bukkit.getPluginManager().disablePlugin(plugin));
        }
    }

    /**
     * Called after every register response. The previous schedule is shut down first, so
     * reconnects never leave two heartbeats running. The first beat comes one full interval after
     * registration: 1 minute in the LOCAL environment, 9 minutes otherwise.
     */
    private void startHeartbeat() {
        if (heartbeatExecutor != null) {
            heartbeatExecutor.shutdownNow();
        }
        heartbeatExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "SkinCreator-Heartbeat");
            t.setDaemon(true);
            return t;
        });
        heartbeatExecutor.scheduleAtFixedRate(() -> {
            try {
                sendHeartbeat();
            } catch (Exception e) {
                // Catching here matters because scheduleAtFixedRate cancels every future run as
                // soon as one run throws.
                plugin.getLogger().log(Level.WARNING, "Heartbeat failed", e);
            }
        }, heartbeatIntervalMinutes(), heartbeatIntervalMinutes(), TimeUnit.MINUTES);
    }

    private int heartbeatIntervalMinutes() {
        return skinService.detectEnvironment() == Environment.LOCAL ? 1 : 9;
    }

    /**
     * Signs the text "licenceId|serverId|timestamp" with HMAC-SHA256 and returns it
     * Base64-encoded. Both ids are parsed and printed again as UUIDs, so they always appear in
     * canonical lowercase form. An id that is not a valid UUID throws IllegalArgumentException,
     * which the catch here does not cover, so it reaches the caller.
     */
    private @Nullable String createHmac(long timestamp) {
        try {
            final String data = UUID.fromString(licenceId) + "|" + UUID.fromString(serverId) + "|" + timestamp;
            // A new Mac is made on each call. A Mac holds state between init and doFinal, so
            // sharing one across threads would need locking.
            final Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(BACKEND_SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            plugin.getLogger().log(Level.SEVERE, "Unable to create HMAC!", e);
            return null;
        }
    }

    /**
     * Subscriptions are only made while the socket is open. Otherwise the handler is never
     * registered, and MESSAGE frames for that destination are later dropped as having no handler.
     */
    private void subscribe(String destination, Consumer<String> handler) {
        if (client != null && client.isOpen()) {
            final String subId = "sub-" + (subscriptionCounter++);
            subscriptions.put(subId, handler);
            // A STOMP SUBSCRIBE frame consists of the command line, the header lines, a blank
            // line, an empty body and the NUL terminator.
            client.send("SUBSCRIBE\nid:" + subId + "\ndestination:" + destination + "\n\n\0");
        } else {
            plugin.getLogger().warning(() -> "Cannot subscribe to " + destination + " - WebSocket not connected.");
        }
    }

    /**
     * Builds a STOMP SEND frame. content-length counts UTF-8 bytes, not characters: a body of
     * {"n":"é"} is 9 characters but 10 bytes. The Authorization header is left out when jwt is
     * null, as it is for register.
     */
    private void sendMessage(String destination, Object body, @Nullable String jwt) {
        final String json = gson.toJson(body);
        final StringBuilder headers = new StringBuilder();
        headers.append("SEND\n");
        headers.append("destination:").append(destination).append("\n");
        headers.append("content-type:application/json\n");
        if (jwt != null) {
            headers.append("Authorization:Bearer ").append(jwt).append("\n");
        }
        headers.append("content-length:").append(json.getBytes(StandardCharsets.UTF_8).length).append("\n");
        headers.append("\n");
        headers.append(json);
        headers.append("\0");
        sendRaw(headers.toString());
    }

    private void sendRaw(String frame) {
        // Read once into a local, so a disconnect that nulls the field between the open-check and
        // the send cannot cause a NullPointerException.
        final StompWebSocketClient currentClient = this.client;
        if (currentClient != null && currentClient.isOpen()) {
            currentClient.send(frame);
        } else {
            plugin.getLogger().warning("Cannot send STOMP message – WebSocket not connected.");
        }
    }

    /**
     * Splits one text message into command, headers and body, then dispatches it. For example,
     * "MESSAGE\nsubscription:sub-2\n\n{}\0" gives command MESSAGE, the header subscription=sub-2
     * and the body {}. Bare newlines are skipped because STOMP allows them as keep-alives between
     * frames.
     */
    private void handleFrame(String rawMessage) {
        // Ignore empty frames and bare newlines
        if (rawMessage.isEmpty() || rawMessage.equals("\n") || rawMessage.equals("\r\n")) {
            return;
        }

        // Normalize CRLF so downstream line-splitting only needs '\n'
        final String normalized = rawMessage.replace("\r\n", "\n");

        // The first blank line ends the headers, so any blank line inside the body stays part of
        // the body.
        final int headerEnd = normalized.indexOf("\n\n");
        if (headerEnd < 0) {
            plugin.getLogger().warning(() -> "[STOMP] Could not find end-of-headers in frame, dropping. Raw (escaped): "
                    + rawMessage.replace("\n", "\\n").replace("\r", "\\r").replace("\0", "\\0"));
            return;
        }

        final String headerSection = normalized.substring(0, headerEnd);
        String body = normalized.substring(headerEnd + 2);
        // Strip trailing NUL byte that marks the end of a STOMP frame
        if (body.endsWith("\0")) {
            // Only one trailing NUL is removed, the frame terminator; the body itself is left as
            // it is.
            body = body.substring(0, body.length() - 1);
        }

        final String[] raw = headerSection.split("\n");
        // The first line is the command. Both the header parser and the dispatcher start from this
        // split.
        final String command = raw[0].trim();
        final Map<String, String> headers = parseHeaders(raw);

        plugin.getLogger().info(() -> "[STOMP] Parsed frame: command=" + command
                + ", destination=" + headers.get("destination")
                + ", subscription=" + headers.get("subscription"));

        dispatchFrame(command, headers, body);
    }

    // Builds the header map from the STOMP header lines, splitting on the first ':' only
    // so values that themselves contain colons are preserved.
    private static Map<String, String> parseHeaders(String[] lines) {
        final Map<String, String> headers = new LinkedHashMap<>();
        for (int i = 1; i < lines.length; i++) {
            final int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
            }
        }
        return headers;
    }

    /**
     * CONNECTED starts subscription and registration, MESSAGE goes to the subscribed handler, and
     * ERROR is only logged. Any other command, RECEIPT for example, is logged as unhandled.
     */
    private void dispatchFrame(String command, Map<String, String> headers, String body) {
        switch (command) {
            case "CONNECTED" -> onStompConnected(headers);
            case "MESSAGE" -> handleMessage(headers, body);
            case "ERROR" -> plugin.getLogger().severe(() -> "STOMP ERROR: " + body);
            default -> plugin.getLogger().warning(() -> "[STOMP] Unhandled frame command: " + command);
        }
    }

    /**
     * Routes by the subscription header, not by destination, because the ids in the map are what
     * subscribe registered. A handler's exception is logged here instead of being propagated, so
     * one bad message does not disturb the socket thread.
     */
    private void handleMessage(Map<String, String> headers, String body) {
        final String subId = headers.get("subscription");
        final String destination = headers.get("destination");

        if (subId == null) {
            plugin.getLogger().warning(() -> "[STOMP] MESSAGE has no subscription header. Headers: " + headers);
            return;
        }

        final Consumer<String> handler = subscriptions.get(subId);
        if (handler == null) {
            plugin.getLogger().warning(() -> "[STOMP] No handler found for subscription=" + subId
                    + ", destination=" + destination
                    + ". Known subscriptions: " + subscriptions.keySet());
            return;
        }

        // Blank bodies are stopped here, so handlers never pass an empty string to Gson.
        if (body.isBlank()) {
            plugin.getLogger().warning(() -> "[STOMP] Received empty body for subscription=" + subId
                    + ", destination=" + destination);
            return;
        }

        try {
            handler.accept(body);
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, e, () -> "Failed to handle STOMP MESSAGE for " + destination);
        }
    }

    /**
     * An inner class, so its callbacks read and write the outer service's fields directly. Each
     * one checks that it is still the current client before acting.
     */
    private class StompWebSocketClient extends WebSocketClient {

        public StompWebSocketClient(URI uri) {
            super(uri);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            // The STOMP handshake begins once the WebSocket opens. The server's CONNECTED reply
            // then drives onStompConnected.
            sendConnect();
        }

        @Override
        public void onMessage(String message) {
            // Ignore frames from a client that has already been replaced or closed
            if (this != client) return;

            // Log a snippet of every raw frame to aid debugging (bounded to avoid huge logs)
            final String preview = message.length() > 200 ? message.substring(0, 200) + "…" : message;
            plugin.getLogger().info(() -> "[STOMP] Raw frame received (" + message.length() + " chars): "
                    + preview.replace("\n", "\\n").replace("\r", "\\r").replace("\0", "\\0"));

            handleFrame(message);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            // Only accept the close from the client we hold – ignore stale callbacks
            // from a previous client that was replaced during reconnect.
            if (this != client) return;
            // Cleared so that the request methods refuse to send and the reconnect loop keeps
            // trying until a new CONNECTED frame.
            registered = false;
            jwt = null;
            plugin.getLogger().warning(() -> "WebSocket closed (code=" + code + ", reason=" + reason + ", remote=" + remote + ").");
            if (!shuttingDown.get()) {
                scheduleReconnect();
            }
        }

        @Override
        public void onError(Exception ex) {
            if (this != client) return;
            plugin.getLogger().log(Level.SEVERE, "WebSocket error", ex);
        }

        /**
         * heart-beat:0,0 turns off STOMP-level heartbeats in both directions; liveness relies on
         * the application heartbeat instead. The serverId is sent as the login header value.
         */
        private void sendConnect() {
            final String connectFrame = "CONNECT\n"
                    + "accept-version:1.2\n"
                    + "heart-beat:0,0\n"
                    + "login:" + serverId + "\n"
                    + "\n"
                    + "\0";
            sendRaw(connectFrame);
        }

    }

}
