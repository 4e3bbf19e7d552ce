// Stand-in for the GSit plug-in: /lay lays a player down and, the next time, gets them up.
package dev.geco.gsit;

import dev.geco.gsit.api.event.PlayerGetUpPoseEvent;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class GSitMain extends JavaPlugin {
    private final Set<UUID> lying = ConcurrentHashMap.newKeySet();

    @Override
    public void onEnable() {
        getCommand("lay").setExecutor((sender, command, label, args) -> {
            if (!(sender instanceof Player player)) {
                sender.sendMessage("Only a player can lay down.");
            } else if (lying.remove(player.getUniqueId())) {
                player.sendMessage("You get up.");
                Bukkit.getPluginManager().callEvent(new PlayerGetUpPoseEvent(player));
            } else {
                // Only this set records the pose; unlike GSit, nothing puts the player into a
                // lying position.
                lying.add(player.getUniqueId());
                player.sendMessage("You lay down.");
            }
            return true;
        });
    }
}
