// Stand-in for PlaceholderAPI: %player_name% is the one placeholder it fills.
package me.clip.placeholderapi;

import org.bukkit.entity.Player;

public final class PlaceholderAPI {
    private PlaceholderAPI() {
    }

    public static String setPlaceholders(Player player, String text) {
        return player == null ? text : text.replace("%player_name%", player.getName());
    }
}
