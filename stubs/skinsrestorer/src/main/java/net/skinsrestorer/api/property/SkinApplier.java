// Stand-in for SkinsRestorer's SkinApplier: puts textures on a player.
package net.skinsrestorer.api.property;

public interface SkinApplier<P> {
    void applySkin(P player, SkinProperty property);
}
