// Stand-in for the Bukkit API's JavaPlugin: data folder, config, resources from its own file, commands.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private PluginDescriptionFile description;
    private File dataFolder;
    private Logger logger;
    private URLClassLoader resources;
    private FileConfiguration config;
    private boolean enabled;
    private final Map<String, PluginCommand> commands = new HashMap<>();

    /**
     * The loader creates the instance and then hands it its description and files.
     */
    public JavaPlugin() {
    }

    protected JavaPlugin(JavaPluginLoader loader, PluginDescriptionFile description, File dataFolder, File file) {
        init(description, dataFolder, file);
    }

    final void init(PluginDescriptionFile description, File dataFolder, File file) {
        this.description = description;
        this.dataFolder = dataFolder;
        try {
            // Resources come from this plug-in's own file, not from the loader shared by all plug-ins.
            this.resources = new URLClassLoader(new URL[]{file.toURI().toURL()}, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        this.logger = new Logger(description.getName(), null) {
            @Override
            public void log(LogRecord logRecord) {
                logRecord.setMessage("[" + description.getName() + "] " + logRecord.getMessage());
                super.log(logRecord);
            }
        };
        this.logger.setParent(Bukkit.getServer().getLogger());
        description.getCommands().keySet().forEach(name -> commands.put(name.toLowerCase(), new PluginCommand(name, this)));
    }

    /**
     * Runs onEnable or onDisable when the state changes.
     */
    final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public final String getName() {
        return description.getName();
    }

    public InputStream getResource(String filename) {
        return resources.getResourceAsStream(filename);
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /**
     * The data folder's config.yml, with the bundled config.yml as its defaults.
     */
    public void reloadConfig() {
        YamlConfiguration loaded = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        InputStream bundled = getResource("config.yml");
        if (bundled != null) {
            try (Reader reader = new InputStreamReader(bundled, StandardCharsets.UTF_8)) {
                YamlConfiguration defaults = YamlConfiguration.loadConfiguration(reader);
                defaults.getKeys(true).stream()
                        .filter(path -> !defaults.isConfigurationSection(path))
                        .forEach(path -> loaded.addDefault(path, defaults.get(path)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        this.config = loaded;
    }

    /**
     * The loaded plug-in whose main class is the given one.
     */
    public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
        for (Plugin plugin : Bukkit.getPluginManager().getPlugins()) {
            if (clazz.isInstance(plugin)) {
                return clazz.cast(plugin);
            }
        }
        throw new IllegalArgumentException(clazz.getName() + " is not provided by a loaded plug-in");
    }
}
