// Stand-in for the Bukkit API's PluginCommand: a plugin.yml command handed to its executor and completer.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owningPlugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owningPlugin = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        // A disabled plug-in's commands no longer run, as on a real server.
        if (!owningPlugin.isEnabled()) {
            // Bukkit throws CommandException here, and also checks permission and sends usage when
            // the executor returns false; this stub skips both.
            throw new IllegalStateException("Cannot execute command '" + commandLabel + "' in plugin "
                    + owningPlugin.getName() + " - plugin is disabled.");
        }
        return executor != null && executor.onCommand(sender, this, commandLabel, args);
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        if (!owningPlugin.isEnabled() || completer == null) {
            return List.of();
        }
        List<String> completions = completer.onTabComplete(sender, this, alias, args);
        return completions == null ? List.of() : completions;
    }
}
