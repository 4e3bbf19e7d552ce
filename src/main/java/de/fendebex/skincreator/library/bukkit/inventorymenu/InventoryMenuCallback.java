/*
 * Receives the raw click event for an action bound to a slot.
 */
package de.fendebex.skincreator.library.bukkit.inventorymenu;

import org.bukkit.event.inventory.InventoryClickEvent;

public interface InventoryMenuCallback {
    void onClick(InventoryClickEvent event);
}
