package de.fendebex.skincreator.library.shared.config;

import de.fendebex.skincreator.library.bukkit.config.BukkitYamlConfiguration;
import de.fendebex.skincreator.library.shared.PluginType;
import de.fendebex.skincreator.library.shared.SharedPlugin;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.jetbrains.annotations.Nullable;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Brings a file of the data folder up to date with the bundled resource of the same name.
 */
public final class ConfigurationUpdater {

    private ConfigurationUpdater() {
    }

    /**
     * A missing file is written from the bundled resource as it is. A file that lacks keys the
     * bundled one has is written anew: the bundled keys in their order, with the comments above
     * them, each holding its owner's value where the owner set one, then the keys only the owner
     * has. A file that lacks nothing is left alone. The config is reloaded last, so getConfig()
     * reads the file.
     */
    public static void update(final SharedPlugin plugin, final String resourceName) {
        final File file = new File(plugin.getSharedDataFolder(), resourceName);
        try (InputStream resource = plugin.getSharedResource(resourceName)) {
            if (resource == null) {
                plugin.getLogger().warning(() -> "The plugin holds no resource " + resourceName + " to update from.");
                return;
            }
            final byte[] bundledBytes = resource.readAllBytes();
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), bundledBytes);
            } else {
                final SharedYamlConfiguration bundled = createConfiguration(plugin);
                bundled.load(new InputStreamReader(new ByteArrayInputStream(bundledBytes), StandardCharsets.UTF_8));
                final SharedYamlConfiguration existing = createConfiguration(plugin);
                existing.load(file);
                if (!existing.getKeys(true).containsAll(bundled.getKeys(true))) {
                    plugin.getLogger().info(() -> "Adding the missing keys to " + resourceName + ".");
                    writeMerged(plugin, bundled, existing, new String(bundledBytes, StandardCharsets.UTF_8), file);
                }
            }
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, e, () -> "Unable to update " + resourceName + "!");
        } finally {
            plugin.reloadConfig();
        }
    }

    private static void writeMerged(final SharedPlugin plugin, final SharedYamlConfiguration bundled,
                                    final SharedYamlConfiguration existing, final String bundledText, final File file) throws IOException {
        final DumperOptions options = new DumperOptions();
        // A long message stays on its one line, whatever its indent.
        options.setSplitLines(false);
        final Yaml yaml = new Yaml(options);
        final Map<String, List<String>> comments = topLevelComments(bundledText);
        final Set<String> keys = new LinkedHashSet<>(bundled.getKeys(false));
        keys.addAll(existing.getKeys(false));
        try (BufferedWriter writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            for (String key : keys) {
                for (String comment : comments.getOrDefault(key, List.of())) {
                    writer.write(comment + "\n");
                }
                writeValue(plugin, merged(bundled, existing, key), key, "", yaml, writer, true);
            }
        }
    }

    /**
     * The owner's value where the owner set one, else the bundled one; a section that either file
     * has is merged key by key into a map.
     */
    @Nullable
    private static Object merged(final SharedYamlConfiguration bundled, final SharedYamlConfiguration existing, final String path) {
        if (!existing.isSection(path) && (existing.contains(path) || !bundled.isSection(path))) {
            return existing.contains(path) ? existing.get(path) : bundled.get(path);
        }
        final Map<String, Object> section = new LinkedHashMap<>();
        for (SharedYamlConfiguration source : List.of(bundled, existing)) {
            final SharedYamlConfiguration sourceSection = source.getSection(path);
            if (sourceSection != null) {
                for (String child : sourceSection.getKeys(false)) {
                    if (!section.containsKey(child)) {
                        section.put(child, merged(bundled, existing, path + "." + child));
                    }
                }
            }
        }
        return section;
    }

    /**
     * The comment lines of the bundled file, by the top-level key they stand above.
     */
    private static Map<String, List<String>> topLevelComments(final String text) {
        final Map<String, List<String>> comments = new HashMap<>();
        List<String> pending = new ArrayList<>();
        for (String line : text.split("\\R")) {
            if (line.startsWith("#")) {
                pending.add(line);
            } else if (!line.isBlank() && !Character.isWhitespace(line.charAt(0)) && line.contains(":")) {
                comments.put(line.substring(0, line.indexOf(':')).trim(), pending);
                pending = new ArrayList<>();
            }
        }
        return comments;
    }

    /**
     * Writes one key and its value at the indent: a map as a section nested below the key, a list
     * as items, a serializable value through the platform's configuration, anything else as a
     * YAML scalar. A top-level entry is followed by a blank line, which keeps the file's blocks
     * apart.
     */
    public static void writeValue(final SharedPlugin plugin, @Nullable final Object value, final String key, final String indent,
                                  final Yaml yaml, final BufferedWriter writer, final boolean topLevel) throws IOException {
        final SharedYamlConfiguration configuration = createConfiguration(plugin);
        if (value instanceof Map<?, ?> section) {
            writer.write(indent + key + ":\n");
            for (Map.Entry<?, ?> entry : section.entrySet()) {
                writeValue(plugin, entry.getValue(), String.valueOf(entry.getKey()), indent + "  ", yaml, writer, false);
            }
        } else if (value instanceof List<?> list && !list.isEmpty()) {
            writer.write(indent + key + ":\n");
            for (Object item : list) {
                writer.write(indent + "- " + yaml.dump(item).trim() + "\n");
            }
        } else if (value != null && configuration.isSerializable(value)) {
            configuration.save(plugin, writer, value, yaml, indent, key);
        } else {
            writer.write(indent + key + ": " + yaml.dump(value).trim() + "\n");
        }
        if (topLevel) {
            writer.write("\n");
        }
    }

    /**
     * The YAML configuration of the plugin's platform.
     */
    private static SharedYamlConfiguration createConfiguration(final SharedPlugin plugin) {
        if (plugin.getType() == PluginType.BUKKIT) {
            return new BukkitYamlConfiguration();
        }
        throw new UnsupportedOperationException("No YAML configuration for " + plugin.getType());
    }
}
