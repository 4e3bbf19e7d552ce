// Stand-in for the Bukkit API's ItemStack, with Paper's data components.
package org.bukkit.inventory;

import io.papermc.paper.datacomponent.DataComponentType;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private String displayName;
    private final Map<DataComponentType, Object> data = new LinkedHashMap<>();

    public ItemStack(Material type) {
        this.type = type;
    }

    /**
     * A copy: changes reach the stack only through setItemMeta.
     */
    public ItemMeta getItemMeta() {
        final String[] name = {displayName};
        return new ItemMeta() {
            @Override
            public String getDisplayName() {
                return name[0];
            }

            @Override
            public void setDisplayName(String displayName) {
                name[0] = displayName;
            }
        };
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        // Only the display name is carried over; Bukkit's meta also holds lore, enchantments and
        // other fields.
        this.displayName = itemMeta == null ? null : itemMeta.getDisplayName();
        return true;
    }

    public <T> void setData(DataComponentType.Valued<T> type, T value) {
        data.put(type, value);
    }

    public void unsetData(DataComponentType type) {
        data.remove(type);
    }

    @Override
    public String toString() {
        return type + (displayName == null ? "" : " \"" + displayName + "\"") + (data.isEmpty() ? "" : " " + data);
    }
}
