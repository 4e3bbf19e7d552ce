// Stand-in for the SkinsRestorer plug-in: it keeps and prints the textures each player now wears.
package net.skinsrestorer.standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.skinsrestorer.api.SkinsRestorer;
import net.skinsrestorer.api.SkinsRestorerProvider;
import net.skinsrestorer.api.property.SkinApplier;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Unlike SkinsRestorer, appliers here only record and log the textures value, ignoring playerClass
 * and the signature.
 */
public class SkinsRestorerPlugin extends JavaPlugin implements SkinsRestorer {
    private final Map<String, String> worn = new ConcurrentHashMap<>();

    @Override
    public void onEnable() {
        getDataFolder().mkdirs();
        SkinsRestorerProvider.setApi(this);
    }

    @Override
    public void onDisable() {
        SkinsRestorerProvider.setApi(null);
    }

    @Override
    public <P> SkinApplier<P> getSkinApplier(Class<P> playerClass) {
        return (player, property) -> {
            final String name = ((Player) player).getName();
            worn.put(name, property.getValue());
            getLogger().info(() -> name + " now wears textures " + property.getValue());
        };
    }
}
