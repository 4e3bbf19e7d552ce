// Stand-in for the Bukkit API's InventoryHolder.
package org.bukkit.inventory;

public interface InventoryHolder {
}
