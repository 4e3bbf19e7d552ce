package de.fendebex.skincreator.listener;

import de.fendebex.skincreator.services.SkinService;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Puts a joining player's skin on and asks the backend for the player's skins.
 */
public class PlayerListener implements Listener {
    private final SkinService skinService;

    public PlayerListener(SkinService skinService) {
        this.skinService = skinService;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        this.skinService.onPlayerJoin(event.getPlayer());
    }
}
