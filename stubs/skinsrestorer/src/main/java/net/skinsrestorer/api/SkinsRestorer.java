// Stand-in for SkinsRestorer's API entry: the skin applier for a platform's player type.
package net.skinsrestorer.api;

import net.skinsrestorer.api.property.SkinApplier;

public interface SkinsRestorer {
    <P> SkinApplier<P> getSkinApplier(Class<P> playerClass);
}
