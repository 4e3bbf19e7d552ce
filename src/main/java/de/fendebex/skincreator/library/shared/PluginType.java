/*
 * Tells which of two platforms, Bukkit or BungeeCord, a SharedPlugin runs on.
 */
package de.fendebex.skincreator.library.shared;

public enum PluginType {
    BUKKIT,
    BUNGEE_CORD
}
