// Part of the stand-in server: an inventory with a title, printed when a player opens it.
package standin.server;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

final class StandInInventory implements Inventory {
    private final String title;
    private final ItemStack[] items;

    StandInInventory(int size, String title) {
        this.title = title;
        this.items = new ItemStack[size];
    }

    @Override
    public ItemStack getItem(int index) {
        return index >= 0 && index < items.length ? items[index] : null;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item;
    }

    @Override
    public void clear() {
        java.util.Arrays.fill(items, null);
    }

    /**
     * The title, then a line for each slot that holds an item.
     */
    String describe() {
        final StringBuilder text = new StringBuilder("inventory \"" + title + "\"");
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null) {
                text.append("\n  slot ").append(slot).append(": ").append(items[slot]);
            }
        }
        return text.toString();
    }
}
