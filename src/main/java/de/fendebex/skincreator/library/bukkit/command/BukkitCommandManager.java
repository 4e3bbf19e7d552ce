/*
 * Routes Bukkit commands and tab completion through a tree of BukkitCommand nodes. registerCommand
 * binds a plugin.yml command to this executor and records the command as a root.
 * registerSubCommand attaches a child only under a node that can already be reached from a root.
 * findCommandUpTo walks the arguments down the tree, matching aliases, depth and permission.
 * onCommand runs the node it finds and climbs toward the root while execute returns false.
 * onTabComplete offers child names plus the node's own completions.
 */
package de.fendebex.skincreator.library.bukkit.command;

import de.fendebex.skincreator.library.bukkit.BukkitPlugin;
import de.fendebex.skincreator.library.bukkit.MessageManager;
import de.fendebex.skincreator.library.shared.AbstractMessageManager;
import de.fendebex.skincreator.library.shared.CommandAction;
import de.fendebex.skincreator.library.shared.SharedPlugin;
import de.fendebex.skincreator.library.shared.command.BaseCommand;
import de.fendebex.skincreator.library.shared.command.CommandManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class BukkitCommandManager extends CommandManager<BukkitCommand> implements CommandExecutor, TabCompleter {

    /**
     * Roots are kept in registration order. The lookup uses the first root that matches, so a
     * later root with the same action is never reached.
     */
    private final List<BukkitCommand> registeredCommands;

    public BukkitCommandManager(final BukkitPlugin plugin, final MessageManager manager) {
        super(plugin, manager);
        this.registeredCommands = new ArrayList<>();
    }

    public BukkitPlugin getBukkitPlugin() {
        // Calling super here avoids recursing into this class's own getSharedPlugin override,
        // which delegates back to this method.
        return (BukkitPlugin) super.getSharedPlugin();
    }

    public MessageManager getMessageManager() {
        return (MessageManager) super.getSharedMessageManager();
    }

    /**
     * Throws if plugin.yml does not declare the command. This must run before any
     * registerSubCommand call for the same tree.
     */
    public void registerCommand(final BukkitCommand command) {
        final String name = command.getAction().getCommandName();
        final PluginCommand pluginCommand = getBukkitPlugin().getCommand(name);
        if (pluginCommand == null) {
            throw new IllegalArgumentException("Unable to register command '" + name + "'!. Make sure it's present in your plugin.yml!");
        }

        // A single manager instance executes and tab-completes every command registered here.
        pluginCommand.setExecutor(this);
        pluginCommand.setTabCompleter(this);

        registeredCommands.add(command);
    }

    /**
     * The base command may be a root or any descendant. The search begins with the roots' direct
     * children and goes one level deeper on each pass.
     */
    public void registerSubCommand(final BukkitCommand baseCommand, final BukkitCommand subCommand) {
        if (!registeredCommands.contains(baseCommand)) {
            List<BaseCommand> handledCommands = registeredCommands.stream()
                    .map(BaseCommand::getChildren)
                    .flatMap(Collection::stream)
                    .collect(Collectors.toList());

            // Walk down the command tree level by level until the base command is found or nothing changes
            while (!handledCommands.contains(baseCommand)) {
                final List<BaseCommand> remainingSubCommands = handledCommands.stream().map(BaseCommand::getChildren).flatMap(Collection::stream).collect(Collectors.toList());
                // Past the leaves, a level becomes empty, and the next empty level equals it. That
                // equality ends the search without finding the base.
                if (handledCommands.equals(remainingSubCommands)) break;

                handledCommands = remainingSubCommands;
            }

            if (!handledCommands.contains(baseCommand)) {
                throw new IllegalArgumentException("The BaseCommand '" + baseCommand.getAction().name() + "' for the SubCommand '" + subCommand.getAction().name() + "' must be registered!");
            }
        }

        baseCommand.addSubCommand(subCommand);
    }

    @Override
    public boolean onCommand(final CommandSender sender, final Command command, final String label, final String[] args) {
        // Passing false for tab completion lets a permission check that fails send its message to
        // the sender.
        BukkitCommand foundCommand = findCommand(sender, label, args, false);
        // While a command reports failure, fall back to the command one level above it
        while (foundCommand != null && checkSenderType(foundCommand, sender)) {
            // A true result ends the chain without trying any parent.
            if (foundCommand.execute(sender, args)) break;

            // Searches again, allowing only nodes up to one level above the failed one. For
            // example, a failing node at depth 2 leads to a search capped at depth 1, which
            // returns its parent.
            BukkitCommand parent = findCommandUpTo(sender, label, args, false, Math.max(0, foundCommand.getDepth() - 1));
            // When the cap cannot go any lower, the same node comes back, and this identity check
            // stops the loop from running forever.
            if (parent == foundCommand) break;

            foundCommand = parent;
        }

        // Always returns true, so Bukkit never sends the plugin.yml usage text; any error messages
        // come from the checks above.
        return true;
    }

    /**
     * On a mismatch, sends the matching message key and returns false, which ends onCommand's
     * loop.
     */
    private boolean checkSenderType(final BukkitCommand command, final CommandSender sender) {
        if (command instanceof PlayerCommand && !(sender instanceof Player)) {
            sender.sendMessage(getMessageManager().getMessage("Only_For_Player"));
            return false;
        }

        if (command instanceof ConsoleCommand && !(sender instanceof ConsoleCommandSender)) {
            sender.sendMessage(getMessageManager().getMessage("Only_For_Console"));
            return false;
        }

        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(final CommandSender sender, final Command command, final String label, final String[] args) {
        // Passing true suppresses permission messages while the player is only typing.
        final BukkitCommand baseCommand = findCommand(sender, label, args, true);
        if (baseCommand != null) {
            // sub counts how many arguments lie past the node's depth. For example, with depth 1
            // and two arguments, sub is 1. If the last argument is not an exact completion, as
            // with an empty or partly typed word, sub drops to 0 so that word still counts for the
            // earlier slot.
            int sub = args.length - baseCommand.getDepth();
            if (args.length > 0 && !matchesCompletion(args[args.length - 1], baseCommand, sub)) sub--;

            List<String> completions = baseCommand.getTabCompletions(Integer.max(0, sub));
            // Lowercased child action names come first, followed by the node's own completions.
            // The list is not filtered by what has been typed.
            List<String> cmdCompletions = baseCommand.getChildren().stream().map(BaseCommand::getAction).map(CommandAction::name).map(String::toLowerCase).collect(Collectors.toList());
            if (completions != null) {
                cmdCompletions.addAll(completions);
            }

            return cmdCompletions;
        }

        // An empty list rather than null keeps Bukkit from falling back to its default player-name
        // completion.
        return List.of();
    }

    private boolean matchesCompletion(final String prefix, final BaseCommand command, final int sub) {
        // An empty word never counts as a match, so a trailing space always moves sub back by one.
        if (prefix.isEmpty()) return false;

        List<String> completions = command.getTabCompletions(sub);
        List<String> cmdCompletions = command.getChildren().stream().map(BaseCommand::getAction).map(CommandAction::name).map(String::toLowerCase).collect(Collectors.toList());
        if (completions != null) {
            cmdCompletions.addAll(completions);
        }

        // Needs an exact, case-sensitive match against the candidates.
        return cmdCompletions.contains(prefix);
    }

    private @Nullable BukkitCommand findCommand(final CommandSender sender, final String command, final String[] args, final boolean tabCompleting) {
        return findCommandUpTo(sender, command, args, tabCompleting, null);
    }

    /**
     * A null maxDepth means no depth limit. The result is null when no root matches the label, for
     * example because the sender lacks its permission.
     */
    private @Nullable BukkitCommand findCommandUpTo(final CommandSender sender, final String command, final String[] args, final boolean tabCompleting, final @Nullable Integer maxDepth) {
        BukkitCommand baseCommand = null;
        int argsIndex = 0;

        // Only the first matching root is used; the break below stops the loop after it.
        for (final BukkitCommand bukkitCommand : registeredCommands) {
            if (!matchesCommand(bukkitCommand, sender, command, tabCompleting, maxDepth)) continue;
            baseCommand = bukkitCommand;

            // Every argument is tried against the current node's children. An argument that
            // matches none is skipped while the index still moves on, so in "/cmd foo give" the
            // child "give" is still found.
            while (args.length > argsIndex) {
                // The children are read once, when this loop starts. If several children match the
                // same argument, the last one wins.
                for (final BukkitCommand subCommand : baseCommand.getSubCommands()) {
                    if (!matchesCommand(subCommand, sender, args[argsIndex], tabCompleting, maxDepth)) continue;
                    baseCommand = subCommand;
                }

                argsIndex++;
            }

            break;
        }

        return baseCommand;
    }

    private boolean matchesCommand(final BaseCommand command, final CommandSender sender, final String alias, final boolean tabCompleting, final @Nullable Integer maxDepth) {
        // All three conditions must hold. The permission check sends its message only outside tab
        // completion, and it does so for every candidate whose alias matches.
        return (maxDepth == null || command.getDepth() <= maxDepth) &&
                CommandAction.fromAlias(stripPluginPrefix(alias)) == command.getAction() && checkPermission(command, sender, !tabCompleting);
    }

    /**
     * Handles labels of the form "plugin:command". The part before the colon is removed only when
     * it equals this plugin's name, ignoring case. A label with another plugin's prefix is
     * returned unchanged.
     */
    private String stripPluginPrefix(final String alias) {
        if (alias.contains(":")) {
            // The limit -1 keeps empty parts, so "name:" and ":" still have two.
            String[] parts = alias.split(":", -1);
            if (parts[0].equalsIgnoreCase(getBukkitPlugin().getName())) {
                return parts[1];
            }
        }

        return alias;
    }

    /**
     * A command with no permission is open to everyone. The message flag decides whether a denied
     * sender is told.
     */
    public boolean checkPermission(final BaseCommand command, final CommandSender sender, final boolean message) {
        if (command.getPermission() != null) {
            boolean hasAccess = sender.hasPermission(command.getPermission());

            if (!hasAccess && message) {
                sender.sendMessage(getMessageManager().getMessage("No_Permission"));
            }

            return hasAccess;
        }

        return true;
    }

    /**
     * Both overrides return the shared-interface view through the Bukkit-typed getters.
     */
    @Override
    public AbstractMessageManager getSharedMessageManager() {
        return getMessageManager();
    }

    @Override
    public SharedPlugin getSharedPlugin() {
        return getBukkitPlugin();
    }
}
