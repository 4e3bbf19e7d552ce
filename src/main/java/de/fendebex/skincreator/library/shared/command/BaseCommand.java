package de.fendebex.skincreator.library.shared.command;

import de.fendebex.skincreator.library.shared.CommandAction;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

/**
 * Node of a command tree. A root has depth 0 and each level below it one more, which is how the
 * manager counts a command's own arguments.
 */
public abstract class BaseCommand {
    private final CommandAction action;
    private final List<BaseCommand> children = new ArrayList<>();
    @Nullable
    private BaseCommand parent;
    @Nullable
    private String permission;
    private List<Supplier<List<String>>> tabCompleters = new ArrayList<>();

    protected BaseCommand(final CommandAction action) {
        this.action = action;
    }

    public CommandAction getAction() {
        return this.action;
    }

    public List<BaseCommand> getChildren() {
        return this.children;
    }

    public void addSubCommand(final BaseCommand child) {
        child.parent = this;
        this.children.add(child);
    }

    public int getDepth() {
        return this.parent == null ? 0 : this.parent.getDepth() + 1;
    }

    /**
     * Null means everyone may run the command.
     */
    @Nullable
    public String getPermission() {
        return this.permission;
    }

    public void setPermission(final String permission) {
        this.permission = permission;
    }

    /**
     * The supplier at index i completes the i-th argument after the command itself.
     */
    public void setTabCompleters(final List<Supplier<List<String>>> tabCompleters) {
        this.tabCompleters = new ArrayList<>(tabCompleters);
    }

    /**
     * A new list each call; null where no completer stands at that index.
     */
    @Nullable
    public List<String> getTabCompletions(final int index) {
        if (index < 0 || index >= this.tabCompleters.size()) {
            return null;
        }
        return new ArrayList<>(this.tabCompleters.get(index).get());
    }
}
