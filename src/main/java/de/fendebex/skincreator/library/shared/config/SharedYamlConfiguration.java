package de.fendebex.skincreator.library.shared.config;

import de.fendebex.skincreator.library.shared.SharedPlugin;

import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Set;

import org.jetbrains.annotations.Nullable;
import org.yaml.snakeyaml.Yaml;

/**
 * A platform's YAML configuration, as the config updater reads and writes it. Paths are dotted.
 */
public interface SharedYamlConfiguration {
    void load(File file);

    void load(InputStreamReader reader);

    /**
     * Only the top-level keys when false, every path when true.
     */
    Set<String> getKeys(boolean deep);

    boolean isSection(String path);

    boolean isSectionLike(Object object);

    boolean isSerializable(Object object);

    boolean contains(String path);

    @Nullable
    Object get(String path);

    @Nullable
    SharedYamlConfiguration getSection(String path);

    /**
     * Writes a serializable value under the key at the indent, the way the platform stores it.
     */
    void save(SharedPlugin plugin, BufferedWriter writer, Object objectToSerialize, Yaml yaml, String indent, String key);
}
