// Stand-in for the PlaceholderAPI plug-in: it only needs to be there.
package me.clip.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {
}
