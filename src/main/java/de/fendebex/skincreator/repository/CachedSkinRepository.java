/*
 * Stores each skin once under its own uuid, and answers per-player queries by filtering every
 * entry, so a player's skins come back in arrival order. Applying a skin first clears the applied
 * flag on all of that player's skins. setSkins calls addSkin and applySkin calls
 * unapplySkinsOfPlayer, which itself calls getSkinsByPlayer; these nested calls take the same
 * instance lock again, which Java monitors allow.
 */
package de.fendebex.skincreator.repository;

import de.fendebex.skincreator.entities.Skin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Keeps the skins in memory by their uuid, in the order they came. Every method locks the cache,
 * since the socket's thread writes what the server thread reads.
 */
public class CachedSkinRepository implements ISkinRepository {
    /**
     * A skin put again under a uuid already here keeps its first position, because LinkedHashMap
     * does not reorder on replacing a key.
     */
    private final Map<UUID, Skin> skins = new LinkedHashMap<>();

    @Override
    public synchronized void addSkin(Skin skin) {
        this.skins.put(skin.getUuid(), skin);
    }

    @Override
    public synchronized List<Skin> getSkinsByPlayer(UUID playerUuid) {
        return this.skins.values().stream()
                .filter(skin -> playerUuid.equals(skin.getPlayerUUID()))
                .collect(Collectors.toList());
    }

    @Override
    public synchronized void setSkins(List<Skin> skins) {
        this.skins.clear();
        skins.forEach(this::addSkin);
    }

    @Override
    public synchronized void replaceSkinsOfPlayer(UUID playerUuid, List<Skin> skins) {
        // Removing through the values view deletes the entries from the map itself, so the
        // player's old skins are gone before the new ones are added.
        this.skins.values().removeIf(skin -> playerUuid.equals(skin.getPlayerUUID()));
        skins.forEach(this::addSkin);
    }

    @Override
    public synchronized void unapplySkinsOfPlayer(UUID playerUuid) {
        // The flags change on the stored skin objects; only the list around them is new.
        getSkinsByPlayer(playerUuid).forEach(skin -> skin.setApplied(false));
    }

    @Override
    public synchronized void applySkin(UUID skinUuid) {
        final Skin skin = this.skins.get(skinUuid);
        // An unknown uuid changes nothing.
        if (skin != null) {
            unapplySkinsOfPlayer(skin.getPlayerUUID());
            skin.setApplied(true);
        }
    }
}
