/*
 * Stores the shared plugin and its message manager, passed in once at construction and exposed
 * through two getters so a subclass reads them instead of holding its own copies.
 */
package de.fendebex.skincreator.library.shared.command;

import de.fendebex.skincreator.library.shared.AbstractMessageManager;
import de.fendebex.skincreator.library.shared.SharedPlugin;

/**
 * Holds what every platform's command manager needs: the plugin and its messages.
 */
public abstract class CommandManager<T extends BaseCommand> {
    private final SharedPlugin sharedPlugin;
    private final AbstractMessageManager sharedMessageManager;

    /**
     * Both fields are final, so a manager keeps the plugin and message manager it was built with
     * for its whole life.
     */
    protected CommandManager(final SharedPlugin sharedPlugin, final AbstractMessageManager sharedMessageManager) {
        this.sharedPlugin = sharedPlugin;
        this.sharedMessageManager = sharedMessageManager;
    }

    public SharedPlugin getSharedPlugin() {
        return this.sharedPlugin;
    }

    public AbstractMessageManager getSharedMessageManager() {
        return this.sharedMessageManager;
    }
}
