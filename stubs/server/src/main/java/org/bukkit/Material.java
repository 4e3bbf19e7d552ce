// Stand-in for the Bukkit API's Material: the item types the plug-in's menus use.
package org.bukkit;

public enum Material {
    PAPER,
    GRAY_DYE,
    PLAYER_HEAD;

    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) {
                return material;
            }
        }
        return null;
    }
}
