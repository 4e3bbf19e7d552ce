package de.fendebex.skincreator.library.bukkit;

import io.papermc.paper.datacomponent.DataComponentTypes;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;

public class CustomModelUtil {

    /**
     * Sets an items custom model. Use null as modelName to clear it
     */
    public static ItemStack withCustomModel(ItemStack source, String modelName) {
        // Changes the given stack itself and returns that same stack. The name is lowercased
        // because NamespacedKey rejects uppercase characters.
        if (modelName == null) {
            source.unsetData(DataComponentTypes.ITEM_MODEL);
        } else {
            source.setData(DataComponentTypes.ITEM_MODEL, new NamespacedKey("ottonien", modelName.toLowerCase()));
        }

        return source;
    }
}
