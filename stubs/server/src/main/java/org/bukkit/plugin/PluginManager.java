// Stand-in for the Bukkit API's PluginManager: listeners, events and disabling.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    void registerEvents(Listener listener, Plugin plugin);

    void callEvent(Event event);

    void disablePlugin(Plugin plugin);

    Plugin[] getPlugins();
}
