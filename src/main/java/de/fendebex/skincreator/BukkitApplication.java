/*
 * Plugin entry point: on enable it refreshes the config and both locale files, loads the messages
 * for the configured language, creates and starts the shared SkinService, then registers the /skin
 * command tree and the event listeners, turns on metrics if allowed, and checks for updates. The
 * one SkinService and MessageManager built here are handed to every command and listener, so both
 * must exist before registration. onDisable shuts the service down.
 */
package de.fendebex.skincreator;

import de.fendebex.skincreator.command.skin.ChooseCommand;
import de.fendebex.skincreator.command.skin.DefaultSkinCommand;
import de.fendebex.skincreator.command.skin.EditCommand;
import de.fendebex.skincreator.command.skin.ResetCommand;
import de.fendebex.skincreator.command.skin.SkinCommand;
import de.fendebex.skincreator.library.bukkit.BukkitPlugin;
import de.fendebex.skincreator.library.bukkit.MessageManager;
import de.fendebex.skincreator.library.bukkit.command.BukkitCommandManager;
import de.fendebex.skincreator.library.shared.config.ConfigurationUpdater;
import de.fendebex.skincreator.libs.bstats.bukkit.Metrics;
import de.fendebex.skincreator.listener.GSitListener;
import de.fendebex.skincreator.listener.PlayerListener;
import de.fendebex.skincreator.services.SkinService;
import de.fendebex.skincreator.services.UpdateChecker;

import dev.geco.gsit.GSitMain;

import java.io.File;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitApplication extends BukkitPlugin {
    private SkinService skinService;
    private MessageManager messageManager;

    @Override
    public void onEnable() {
        // The updates run before the locale file is loaded below, so the loader reads the already
        // updated file.
        ConfigurationUpdater.update(this, "config.yml");
        ConfigurationUpdater.update(this, "locale/messages_de.yml");
        ConfigurationUpdater.update(this, "locale/messages_en.yml");

        // The file name comes from the Language key and defaults to en; for example, Language: de
        // loads locale/messages_de.yml.
        messageManager = new MessageManager(YamlConfiguration
                .loadConfiguration(new File(getDataFolder(), "locale/messages_" + getConfig().getString("Language", "en") + ".yml")));
        skinService = new SkinService(this, messageManager);
        skinService.start();
        skinService.connect();

        // Commands and listeners take skinService, so they are registered only after it has been
        // built and started.
        registerCommands();
        registerListeners();
        setupMetrics();

        runAsync(() -> new UpdateChecker(this).checkForUpdates());
    }

    private void setupMetrics() {
        // Metrics are on unless the config sets Metrics to false.
        if (!getConfig().getBoolean("Metrics", true))
            return;
        new Metrics(this, 32867);
    }

    private void registerCommands() {
        var manager = new BukkitCommandManager(this, messageManager);
        // The supplier runs on each completion request, so suggestions list the players online at
        // that moment; all four subcommands share it.
        Supplier<List<String>> tabCompletion =
                () -> Bukkit.getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList());

        var rootCommand = new SkinCommand(messageManager);
        manager.registerCommand(rootCommand);
        var editCommand = new EditCommand(skinService, messageManager);
        // Permission nodes are read from the message file rather than written in code, so each
        // subcommand's node can be changed there.
        editCommand.setPermission(messageManager.getMessage("Permission_Command_Skin_Edit"));
        editCommand.setTabCompleters(List.of(tabCompletion));
        manager.registerSubCommand(rootCommand, editCommand);
        var chooseCommand = new ChooseCommand(skinService, messageManager);
        chooseCommand.setPermission(messageManager.getMessage("Permission_Command_Skin_Choose"));
        chooseCommand.setTabCompleters(List.of(tabCompletion));
        manager.registerSubCommand(rootCommand, chooseCommand);
        var resetCommand = new ResetCommand(skinService, messageManager);
        resetCommand.setPermission(messageManager.getMessage("Permission_Command_Skin_Reset"));
        resetCommand.setTabCompleters(List.of(tabCompletion));
        manager.registerSubCommand(rootCommand, resetCommand);
        var defaultCommand = new DefaultSkinCommand(skinService, messageManager);
        defaultCommand.setPermission(messageManager.getMessage("Permission_Command_Skin_Default"));
        defaultCommand.setTabCompleters(List.of(tabCompletion));
        manager.registerSubCommand(rootCommand, defaultCommand);
    }

    private void registerListeners() {
        Bukkit.getPluginManager().registerEvents(new PlayerListener(skinService), this);
        // If GSit is absent, referencing GSitMain raises a linkage Error. It is caught, so only
        // the GSit listener is skipped and enabling continues.
        try {
            JavaPlugin.getPlugin(GSitMain.class);
            Bukkit.getPluginManager().registerEvents(new GSitListener(skinService), this);
        } catch (Error ignored) {
            // GSit is not installed
        }
    }

    @Override
    public void onDisable() {
        skinService.shutdown();
    }

    public SkinService getSkinService() {
        return skinService;
    }
}
