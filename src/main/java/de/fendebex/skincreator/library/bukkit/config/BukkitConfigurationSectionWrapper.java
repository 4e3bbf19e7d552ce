/*
 * Wraps either a BukkitYamlConfiguration or a Bukkit ConfigurationSection behind the shared
 * section interface, so callers can list the direct keys of either kind.
 */
package de.fendebex.skincreator.library.bukkit.config;

import de.fendebex.skincreator.library.shared.config.SharedConfigurationSectionWrapper;

import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.jetbrains.annotations.Nullable;

public class BukkitConfigurationSectionWrapper implements SharedConfigurationSectionWrapper {
    @Nullable
    private ConfigurationSection section;
    @Nullable
    private BukkitYamlConfiguration yamlConfiguration;
    @Nullable
    private String path;

    /**
     * A BukkitYamlConfiguration is stored with the path. Anything else is cast to
     * ConfigurationSection, so other types throw ClassCastException, and null leaves both fields
     * null.
     */
    public BukkitConfigurationSectionWrapper(Object section, String path) {
        if (section instanceof BukkitYamlConfiguration configuration) {
            this.yamlConfiguration = configuration;
            this.path = path;
        } else {
            this.section = (ConfigurationSection) section;
        }
    }

    @Override
    public Set<String> getKeys() {
        if (this.section != null) {
            return this.section.getKeys(false);
        } else if (this.yamlConfiguration != null) {
            return this.yamlConfiguration.getKeys(false);
        }
        return new LinkedHashSet<>();
    }
}
