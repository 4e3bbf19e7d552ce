// Stand-in for the Bukkit API's Inventory: slots holding item stacks.
package org.bukkit.inventory;

public interface Inventory {
    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    void clear();
}
