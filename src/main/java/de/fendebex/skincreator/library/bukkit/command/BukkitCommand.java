/*
 * A Bukkit command node built on the shared BaseCommand. The manager treats a false result from
 * execute as a failure and falls back to the parent command.
 */
package de.fendebex.skincreator.library.bukkit.command;

import de.fendebex.skincreator.library.shared.CommandAction;
import de.fendebex.skincreator.library.shared.command.BaseCommand;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.command.CommandSender;

public abstract class BukkitCommand extends BaseCommand {

    protected BukkitCommand(final CommandAction action) {
        super(action);
    }

    /**
     * The cast throws ClassCastException if any child is not a BukkitCommand.
     */
    public List<BukkitCommand> getSubCommands() {
        // Make sure there are only elements of type BukkitCommand
        return getChildren().stream()
                .map(BukkitCommand.class::cast)
                .collect(Collectors.toList());
    }

    public abstract boolean execute(final CommandSender sender, final String[] args);
}
