/*
 * Drives skin handling for players on a Bukkit server by combining a cached skin repository, a
 * backend WebSocket connection and the SkinsRestorer API. The constructor picks an environment
 * from marker files and wires the helper services; the inventory and backend services share one
 * repository instance with this class. start() must then run to configure SkinsRestorer and obtain
 * the skin applier, and connect() opens the backend link. Join, reset, activation and default-skin
 * paths all end in applySkinProperty, which checks the property and hands its value and signature
 * to SkinsRestorer. Until start() has hooked SkinsRestorer, applySkinProperty only logs an error.
 */
package de.fendebex.skincreator.services;

import de.fendebex.skincreator.BukkitApplication;
import de.fendebex.skincreator.entities.Environment;
import de.fendebex.skincreator.entities.Skin;
import de.fendebex.skincreator.entities.SkinProperty;
import de.fendebex.skincreator.library.bukkit.MessageManager;
import de.fendebex.skincreator.library.bukkit.config.BukkitYamlConfiguration;
import de.fendebex.skincreator.repository.CachedSkinRepository;
import de.fendebex.skincreator.repository.ISkinRepository;

import java.io.File;
import java.util.Objects;
import java.util.logging.Level;

import net.skinsrestorer.api.SkinsRestorerProvider;
import net.skinsrestorer.api.property.SkinApplier;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * Service responsible for skin management on the Minecraft server side.
 */
public class SkinService {

    /**
     * Owning plugin; supplies the shared data folder, config, logger and the owner for scheduled
     * tasks.
     */
    private final BukkitApplication plugin;
    private final MessageManager messageManager;
    /**
     * One repository instance, also handed to the inventory and backend socket services, so all
     * three work on the same cached skins.
     */
    private final ISkinRepository skinRepository;
    private final SkinInventoryService inventoryService;
    private final PermissionService permissionService;
    private final MojangAPI mojangApi;
    /**
     * Backend link, also queried for the server default skin and for per-player default-skin
     * opt-outs in applyStoredOrDefault.
     */
    private final BackendWebSocketService backendSocket;
    /**
     * Fixed at construction; selects both the frontend address and the default backend address.
     */
    private final Environment environment;
    /**
     * Null until configureSkinsRestorer obtains it, and stays null if SkinsRestorer is missing or
     * a marker file was just created; applySkinProperty checks it before each use.
     */
    private @Nullable SkinApplier<Player> skinApplier;

    /**
     * Builds the collaborators in dependency order: the repository must exist before the inventory
     * and socket services that take it, and the socket also needs the backend address and the two
     * identifiers read from the plugin config.
     */
    public SkinService(BukkitApplication plugin, MessageManager messageManager) {
        this.plugin = plugin;
        this.messageManager= messageManager;
        // Must run after plugin is assigned, since it reads the shared data folder, and before
        // backendUrl(), which reads environment.
        environment = detectEnvironment();
        var sharedConfig = new File(plugin.getSharedDataFolder(), "config.yml");
        new BukkitYamlConfiguration().load(sharedConfig);

        // Missing Licence_Id or Server_Id keys become empty strings and are passed on unchanged.
        var licenceId = plugin.getConfig().getString("Licence_Id", "");
        var serverId = plugin.getConfig().getString("Server_Id", "");

        this.skinRepository = new CachedSkinRepository();
        this.inventoryService = new SkinInventoryService(plugin, this, this.skinRepository, this.messageManager);
        this.permissionService = new PermissionService();
        this.mojangApi = new MojangAPI();
        this.backendSocket = new BackendWebSocketService(plugin, this, this.skinRepository, backendUrl(), licenceId,
                serverId);
    }

    /**
     * Marker files in the shared data folder choose the environment, checked in order: with both
     * local.txt and dev.txt present the result is LOCAL, with neither it is PRODUCTION.
     */
    public Environment detectEnvironment() {
        // Check local
        if (new File(this.plugin.getSharedDataFolder(), "local.txt").exists()) {
            return Environment.LOCAL;
        }
        // Check dev
        if (new File(this.plugin.getSharedDataFolder(), "dev.txt").exists()) {
            return Environment.DEVELOPMENT;
        }

        return Environment.PRODUCTION;
    }

    /**
     * Must run before any skin can be applied, since only this path sets skinApplier.
     */
    public void start() {
        configureSkinsRestorer();
    }

    /**
     * Works on the SkinsRestorer data folder, taken as a sibling of the shared data folder under
     * the same parent directory.
     */
    private void configureSkinsRestorer() {
        var enableApiFile = new File(Objects.requireNonNull(this.plugin.getSharedDataFolder()).getParentFile(),
                "SkinsRestorer" + File.separator + "enableSkinStorageAPI.txt");
        var disableProxyModeFile = new File(Objects.requireNonNull(this.plugin.getSharedDataFolder()).getParentFile(),
                "SkinsRestorer" + File.separator + "disableProxyMode.txt");
        try {
            // The non-short-circuit | makes both files on the first start, so one restart hooks
            // SkinsRestorer.
            if (enableApiFile.createNewFile() | disableProxyModeFile.createNewFile()) {
                this.plugin.getLogger().severe(
                    "SkinsRestorer is running in proxy mode, but API is not yet enabled. Enabling SkinsRestorer API. Please restart the server and try again! Thank you!");
                // Returning here skips both the config edits and the hook, leaving skinApplier
                // null for this run; on the next start both files exist, createNewFile returns
                // false and setup continues.
                return;
            }
        } catch (Exception e) {
            // A failure creating the markers is only logged; configuration and hooking still go
            // ahead.
            this.plugin.getLogger().log(Level.SEVERE, e, () -> "Unable to enable SkinsRestorer API. Please create the file "
                + enableApiFile.getAbsolutePath() + " and " + disableProxyModeFile.getAbsolutePath() + " manually!");
        }

        // Configure SkinsRestorer
        try {
            var configFile = new File(Objects.requireNonNull(this.plugin.getSharedDataFolder()).getParentFile(),
                    "SkinsRestorer" + File.separator + "config.yml");
            // Only the five keys below are overwritten; every other setting already in the file is
            // kept when it is saved back.
            var configuration = YamlConfiguration.loadConfiguration(configFile);

            configuration.set("commands.perSkinPermissionsConsent", "I will follow the rules");
            configuration.set("commands.disableSkinCommand", true);
            configuration.set("commands.disableGUICommand", true);
            configuration.set("server.sound.enabled", false);
            configuration.set("api.fetchRecommendedSkins", false);
            configuration.save(configFile);
        } catch (Exception e) {
            this.plugin.getLogger().log(Level.SEVERE,
                    "Unable to configure SkinsRestorer plugin. Please make sure to use the lastest version of SkinsRestorer!",
                    e);
        }

        // Only NoClassDefFoundError is caught, which covers the SkinsRestorer classes being
        // absent; any other throwable from the provider reaches the caller of start().
        try {
            // Hook into SkinsRestorerAPI
            skinApplier = SkinsRestorerProvider.get().getSkinApplier(Player.class);
        } catch (NoClassDefFoundError e) { // thrown if SkinsRestorer is not available
            this.plugin.getLogger().log(Level.SEVERE,
                    "Unable to hook into SkinsRestorer. Make sure SkinsRestorer 14.x or newer is installed and running on this server. SkinsRestorer supports MC 1.7.10 through current versions.",
                    e);
        }
    }

    public void connect() {
        backendSocket.connect();
    }

    /**
     * Applies from the repository at once, without waiting for the backend request made just
     * before, so the player gets whatever skin the cache holds at this moment, or the default.
     */
    public void onPlayerJoin(Player player) {
        this.plugin.getLogger().info(() -> "Player " + player.getName() + " joined \u2013 fetching skins from backend.");

        this.backendSocket.requestPlayerSkins(player.getUniqueId());
        applyWithoutRevert(player);
    }

    /**
     * Join path: with neither an applied nor a default skin the player's current skin is left as
     * it is.
     */
    public void applyWithoutRevert(Player player) {
        applyStoredOrDefault(player, false);
    }

    /**
     * Unlike applyWithoutRevert, puts the player back to the vanilla skin fetched by applySkin
     * when neither a stored nor a default skin applies.
     */
    public void applyWithRevert(Player player) {
        applyStoredOrDefault(player, true);
    }

    /**
     * Decision order: the first repository skin flagged applied wins; otherwise the backend
     * default, unless it is null or the player opted out; otherwise vanilla when revert is true,
     * or nothing. Example: no applied skin, a default set, player opted out, revert false gives
     * only a log line.
     */
    private void applyStoredOrDefault(Player player, boolean revert) {
        Skin appliedSkin = this.skinRepository.getSkinsByPlayer(player.getUniqueId())
            .stream().filter(Skin::isApplied).findFirst().orElse(null);

        if (appliedSkin != null) {
            this.plugin.getLogger().info(() -> "Applying current skin '" + appliedSkin.getName() + "' to " + player.getName() + ".");
            // A re-apply sends no chat message and does not notify the backend.
            applySkin(player, appliedSkin, false, false);
        } else {
            SkinProperty defaultSkin = this.backendSocket.getDefaultSkin();
            if (defaultSkin == null || this.backendSocket.isDefaultSkinOptedOut(player.getUniqueId())) {
                if (revert) {
                    this.plugin.getLogger().info(() -> "No custom or default skin applies to " + player.getName() + " anymore, reverting to vanilla skin.");
                    applySkin(player, null, false, false);
                } else {
                    this.plugin.getLogger().info(() -> "No applied skin found in cache for " + player.getName() + ", skipping.");
                }
            } else {
                this.plugin.getLogger().info(() -> "Applying server default skin to " + player.getName() + ".");
                // Goes straight to applySkinProperty, so the default is never recorded in the
                // repository or reported to the backend.
                applySkinProperty(player, defaultSkin);
            }
        }
    }

    /**
     * Wraps the raw value and signature under a fixed name that only shows up in log lines;
     * nothing is stored.
     */
    public void applyDefaultSkin(Player player, String value, String signature) {
        this.applySkinProperty(player, new SkinProperty("Default Skin", value, signature));
    }

    /**
     * A null skin means vanilla: the property is fetched by the player's UUID string. The backend
     * is told only when a property was found and the skin is non-null, so a vanilla reset never
     * calls selectPlayerSkin.
     */
    public void applySkin(Player player, @Nullable Skin skin, boolean sendMessage, boolean notifyBackend) {
        SkinProperty skinProperty;
        if (skin == null) {
            skinProperty = this.mojangApi.fetchFromMinetools(player.getUniqueId().toString());
            if (sendMessage) {
                player.sendMessage(messageManager.getMessage("Normal_Skin_Applied"));
            }
        } else {
            skinProperty = skin.getSkinProperty();
            if (sendMessage) {
                player.sendMessage(messageManager.getMessage("Skin_Applied", "skin_name", skin.getName()));
            }
        }

        if (skinProperty != null) {
            applySkinProperty(player, skinProperty);
            if (notifyBackend && skin != null) {
                this.backendSocket.selectPlayerSkin(player.getUniqueId(), skin.getUuid());
            }
        } else {
            // A failed lookup ends here: nothing is applied and the backend is not notified.
            this.plugin.getLogger().warning(() -> "No skin provided to be set for " + player.getName());
        }
    }

    /**
     * Clears the applied flags first so later applyStoredOrDefault calls no longer pick the old
     * skin. applySkin with a null skin sends the vanilla message but skips selectPlayerSkin, so
     * resetPlayerSkin is what informs the backend.
     */
    public void resetSkin(Player player) {
        this.skinRepository.unapplySkinsOfPlayer(player.getUniqueId());

        applySkin(player, null, true, true);
        this.backendSocket.resetPlayerSkin(player.getUniqueId());
    }

    /**
     * Reports the backend socket's disable-vanilla-skin-reset flag as is.
     */
    public boolean isDefaultSkinEnabled() {
        return this.backendSocket.isDisableVanillaSkinReset();
    }

    /**
     * Only informs the backend and messages the player; the default skin is not applied here.
     */
    public void enableDefaultSkin(Player player) {
        this.backendSocket.enableDefaultSkin(player.getUniqueId());
        player.sendMessage(messageManager.getMessage("Default_Skin_Enabled"));
    }

    /**
     * All three of name, value and signature must be non-null, though SkinsRestorer receives only
     * value and signature and the name serves the log lines. Every failure is logged and
     * swallowed, so callers cannot tell whether the skin was applied.
     */
    private void applySkinProperty(Player player, SkinProperty skinProperty) {
        if (skinProperty.getName() == null || skinProperty.getValue() == null || skinProperty.getSignature() == null) {
            this.plugin.getLogger().severe(() -> "SkinProperty of skin " + (skinProperty.getName() == null ? "null" : skinProperty.getName()) + " not set!");
        } else {
            if (this.skinApplier == null) {
                this.plugin.getLogger().severe("SkinApplier not initialized!");
            } else {
                this.plugin.getLogger().info(() -> "Calling SkinsRestorer to apply skin '" + skinProperty.getName() + "' to " + player.getName() + ".");
                try {
                    skinApplier.applySkin(player,
                            net.skinsrestorer.api.property.SkinProperty.of(skinProperty.getValue(),
                                    skinProperty.getSignature()));
                    this.plugin.getLogger().info(
                            () -> "SkinsRestorer successfully applied skin '" + skinProperty.getName() + "' to " + player.getName() + ".");
                } catch (Exception e) {
                    this.plugin.getLogger().log(Level.SEVERE, e,
                            () -> "SkinsRestorer threw an exception while applying skin '" + skinProperty.getName() + "' to " + player.getName() + "!");
                }
            }
        }
    }

    /**
     * Bypasses applySkin, so there is no vanilla fetch and no selectPlayerSkin call; instead the
     * repository marks this skin applied by UUID and the player's default-skin opt-out is cleared,
     * which makes later applyStoredOrDefault calls choose this skin.
     */
    public void activateSkin(Player player, Skin skin) {
        applySkinProperty(player, skin.getSkinProperty());
        this.skinRepository.applySkin(skin.getUuid());
        this.backendSocket.clearDefaultSkinOptOut(player.getUniqueId());
        player.sendMessage(messageManager.getMessage("Skin_Applied", "skin_name", skin.getName()));
    }

    /**
     * Disables the inventory service before disconnecting the backend socket.
     */
    public void shutdown() {
        this.inventoryService.disable();
        this.backendSocket.disconnect();
    }

    public void openSkinInventory(Player player) {
        // Menu pages are numbered from 1.
        this.inventoryService.openSkinMenu(player, 1);
    }

    /**
     * A null token sends nothing. Bukkit runs runTask bodies on the main server thread, so the
     * chat message is sent there whatever thread delivers the response. The link is the frontend
     * address followed by ?token= and the token.
     */
    public void sendConfigureLink(Player player) {
        var permissions = this.permissionService.getPermissions(player);
        this.backendSocket.requestPlayerToken(player.getUniqueId(), player.getName(), permissions, (response) -> {
            if (response.getToken() == null) {
                return;
            }
            var token = response.getToken().toString();
            var url = this.frontendUrl();

            Bukkit.getScheduler().runTask(this.plugin, () -> {
                try {
                    player.spigot().sendMessage(messageManager.getComponents("Click_To_Configure_Skin",
                            "url", url + "?token=" + token));
                } catch (Error ignored) {
                    // Fall back to a plain text message if components cannot be sent
                    player.sendMessage(messageManager.getMessage("Configure_Skin_Console",
                            "url", url + "?token=" + token));
                }
            });
        });
    }

    /**
     * Chosen purely by environment; unlike backendUrl, no config key overrides it.
     */
    private String frontendUrl() {
        if (this.environment == Environment.LOCAL) {
            return "http://localhost:8080";
        } else if (this.environment == Environment.DEVELOPMENT) {
            return "https://app-dev.plugin-vendor.example";
        }
        return "https://app.plugin-vendor.example";
    }

    /**
     * A non-blank Backend_Url wins in every environment; an empty or whitespace-only value falls
     * back to the environment's default.
     */
    private String backendUrl() {
        var configUrl = this.plugin.getConfig().getString("Backend_Url", "");
        if (!configUrl.isBlank()) {
            return configUrl;
        }

        if (this.environment == Environment.LOCAL) {
            return "ws://localhost:8080/ws/server";
        } else if (this.environment == Environment.DEVELOPMENT) {
            return "wss://api-dev.plugin-vendor.example/ws/server";
        }
        return "wss://api.plugin-vendor.example/ws/server";
    }
}
