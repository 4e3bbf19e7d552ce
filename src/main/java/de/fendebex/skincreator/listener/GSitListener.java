package de.fendebex.skincreator.listener;

import de.fendebex.skincreator.services.SkinService;

import dev.geco.gsit.api.event.PlayerGetUpPoseEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * A pose of GSit's shows the player with another look, so the skin is put back once the player
 * gets up. Registered only where GSit is installed.
 */
public class GSitListener implements Listener {
    private final SkinService skinService;

    public GSitListener(SkinService skinService) {
        this.skinService = skinService;
    }

    @EventHandler
    public void onPlayerGetUpPose(PlayerGetUpPoseEvent event) {
        this.skinService.applyWithoutRevert(event.getPlayer());
    }
}
