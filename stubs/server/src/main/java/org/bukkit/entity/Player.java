// Stand-in for the Bukkit API's Player, with the Spigot chat component extension.
package org.bukkit.entity;

import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender {
    UUID getUniqueId();

    Spigot spigot();

    class Spigot {
        public void sendMessage(BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
