// Stand-in for the Paper API's DataComponentTypes: the item model component the plug-in sets.
package io.papermc.paper.datacomponent;

import org.bukkit.NamespacedKey;

public final class DataComponentTypes {
    public static final DataComponentType.Valued<NamespacedKey> ITEM_MODEL = new DataComponentType.Valued<>() {
        @Override
        public String toString() {
            return "item_model";
        }
    };

    private DataComponentTypes() {
    }
}
