package de.fendebex.skincreator.library.bukkit.command;

import de.fendebex.skincreator.library.shared.CommandAction;

/**
 * A command that can be performed only by a ConsoleCommandSender.
 */
public abstract class ConsoleCommand extends BukkitCommand {

    /**
     * The manager checks this type and sends Only_For_Console to any other sender.
     */
    protected ConsoleCommand(final CommandAction action) {
        super(action);
    }
}
