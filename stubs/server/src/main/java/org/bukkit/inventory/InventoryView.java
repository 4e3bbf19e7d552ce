// Stand-in for the Bukkit API's InventoryView: what a player sees after opening an inventory.
package org.bukkit.inventory;

public interface InventoryView {
    Inventory getTopInventory();
}
