package de.fendebex.skincreator.repository;

import de.fendebex.skincreator.entities.Skin;

import java.util.List;
import java.util.UUID;

/**
 * The skins known for the players, written from the socket's thread and read on the server
 * thread.
 */
public interface ISkinRepository {

    /**
     * A skin with the same uuid is replaced.
     */
    void addSkin(Skin skin);

    /**
     * In the order the skins came.
     */
    List<Skin> getSkinsByPlayer(UUID playerUuid);

    /**
     * Replaces all skins.
     */
    void setSkins(List<Skin> skins);

    void replaceSkinsOfPlayer(UUID playerUuid, List<Skin> skins);

    void unapplySkinsOfPlayer(UUID playerUuid);

    /**
     * The skin becomes its player's applied one and the player's others are unapplied.
     */
    void applySkin(UUID skinUuid);
}
