/*
 * Fills a menu page from item index start up to end, exclusive.
 */
package de.fendebex.skincreator.library.bukkit.inventorymenu;

public interface InventoryMenuContentCallback {
    void run(InventoryMenu menu, int start, int end);
}
