/*
 * Adapts the Bukkit JavaPlugin to the shared plugin interface. It forwards resource lookup, the
 * data folder and the description name to the JavaPlugin methods, and reports the BUKKIT type. It
 * also offers scheduler shortcuts that register every task under this plugin, so the tasks belong
 * to it.
 */
package de.fendebex.skincreator.library.bukkit;

import de.fendebex.skincreator.library.shared.PluginType;
import de.fendebex.skincreator.library.shared.SharedPlugin;

import java.io.File;
import java.io.InputStream;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

/**
 * Bukkit plugin base implementation.
 */
public class BukkitPlugin extends JavaPlugin implements SharedPlugin {

    /**
     * Bukkit's normal plugin loading builds the plugin through this public no-argument
     * constructor.
     */
    public BukkitPlugin() {}

    /**
     * Hands the loader, description and folders straight to JavaPlugin, so a plugin can be built
     * outside the normal loading path.
     */
    protected BukkitPlugin(final JavaPluginLoader loader, final PluginDescriptionFile description,
                           final File dataFolder, final File file) {
        super(loader, description, dataFolder, file);
    }

    @Override
    public InputStream getSharedResource(String name) {
        return getResource(name);
    }

    @Override
    public File getSharedDataFolder() {
        return getDataFolder();
    }

    @Override
    public String getDescriptionName() {
        return this.getDescription().getName();
    }

    @Override
    public PluginType getType() {
        return PluginType.BUKKIT;
    }

    /**
     * Runs the task on the main server thread at the next tick.
     */
    public void runSync(final Runnable runnable) {
        Bukkit.getScheduler().runTask(this, runnable);
    }

    /**
     * The delay is counted in server ticks.
     */
    public void runSync(final Runnable runnable, final long delay) {
        Bukkit.getScheduler().scheduleSyncDelayedTask(this, runnable, delay);
    }

    /**
     * After the first delay, the task repeats every period ticks until the scheduler cancels it.
     */
    public void runSync(final Runnable runnable, final long delay, final long period) {
        Bukkit.getScheduler().scheduleSyncRepeatingTask(this, runnable, delay, period);
    }

    /**
     * The async variants run off the main thread, so their code must not rely on main-thread-only
     * Bukkit API.
     */
    public void runAsync(final Runnable runnable) {
        Bukkit.getScheduler().runTaskAsynchronously(this, runnable);
    }

    public void runAsync(final Runnable runnable, final long delay) {
        Bukkit.getScheduler().runTaskLaterAsynchronously(this, runnable, delay);
    }

    public void runAsync(final Runnable runnable, final long delay, final long period) {
        Bukkit.getScheduler().runTaskTimerAsynchronously(this, runnable, delay, period);
    }

    /**
     * Disables the plugin through the plugin manager, which also calls the plugin's onDisable.
     */
    public void disable() {
        Bukkit.getPluginManager().disablePlugin(this);
    }
}
