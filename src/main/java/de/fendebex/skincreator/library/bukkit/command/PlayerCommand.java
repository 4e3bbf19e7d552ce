package de.fendebex.skincreator.library.bukkit.command;

import de.fendebex.skincreator.library.shared.CommandAction;

/**
 * A command that can be performed only by a Player.
 */
public abstract class PlayerCommand extends BukkitCommand {

    /**
     * The manager checks this type and sends Only_For_Player to non-players.
     */
    protected PlayerCommand(final CommandAction action) {
        super(action);
    }
}
