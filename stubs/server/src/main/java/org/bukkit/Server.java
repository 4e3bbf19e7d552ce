// Stand-in for the Bukkit API's Server interface: the members the plug-in, its libraries and bStats call.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    String getName();

    String getVersion();

    String getBukkitVersion();

    boolean getOnlineMode();

    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(String name);

    Player getPlayer(UUID id);

    BukkitScheduler getScheduler();

    PluginManager getPluginManager();

    Inventory createInventory(InventoryHolder owner, int size, String title);

    Logger getLogger();
}
