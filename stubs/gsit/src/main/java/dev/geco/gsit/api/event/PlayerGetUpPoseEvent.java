// Stand-in for GSit's PlayerGetUpPoseEvent: a player got up from a pose.
package dev.geco.gsit.api.event;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class PlayerGetUpPoseEvent extends PlayerEvent {
    public PlayerGetUpPoseEvent(Player player) {
        super(player);
    }
}
