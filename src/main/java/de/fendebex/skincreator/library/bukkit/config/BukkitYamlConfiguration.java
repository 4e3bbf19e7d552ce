/*
 * Adapts Bukkit's YamlConfiguration to the shared SharedYamlConfiguration interface. Data comes
 * from a file, a reader or a copied ConfigurationSection. Until one of the load methods runs,
 * config is null and the queries return an empty set, false or null. getSection copies a nested
 * section into a new instance through loadSection and copyEntry, so paths in the result are
 * relative to that section. save writes one ConfigurationSerializable as YAML text by hand and
 * hands each field to ConfigurationUpdater.writeValue.
 */
package de.fendebex.skincreator.library.bukkit.config;

import de.fendebex.skincreator.library.shared.SharedPlugin;
import de.fendebex.skincreator.library.shared.config.ConfigurationUpdater;
import de.fendebex.skincreator.library.shared.config.SharedYamlConfiguration;

import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.DelegateDeserialization;
import org.bukkit.configuration.serialization.SerializableAs;
import org.jetbrains.annotations.Nullable;
import org.yaml.snakeyaml.Yaml;

public class BukkitYamlConfiguration implements SharedYamlConfiguration {
    @Nullable
    private YamlConfiguration config;
    private final Logger logger = Logger.getLogger(getClass().getSimpleName());

    private static String getSerializationName(ConfigurationSerializable cs) {
        String serializationName = cs.getClass().getCanonicalName();
        if (cs.getClass().isAnnotationPresent(DelegateDeserialization.class)) {
            DelegateDeserialization annotation = cs.getClass().getAnnotation(DelegateDeserialization.class);
            Class<? extends ConfigurationSerializable> delegate = annotation.value();
            serializationName = delegate.getCanonicalName();
            if (delegate.isAnnotationPresent(SerializableAs.class)) {
                SerializableAs delegateAnnotation = delegate.getAnnotation(SerializableAs.class);
                serializationName = delegateAnnotation.value();
            }
        }
        return serializationName;
    }

    @Override
    public void load(File file) {
        // Each load replaces whatever was loaded before.
        this.config = YamlConfiguration.loadConfiguration(file);
    }

    @Override
    public void load(InputStreamReader reader) {
        this.config = YamlConfiguration.loadConfiguration(reader);
    }

    /**
     * Starts from an empty YamlConfiguration and copies every top-level key of the section with an
     * empty base path.
     */
    public void loadSection(ConfigurationSection section) {
        this.config = new YamlConfiguration();
        for (String k : section.getKeys(false)) {
            copyEntry(k, "", section);
        }
    }

    /**
     * The null guard never fires when called from loadSection, which sets config first.
     */
    private void copyEntry(String key, String path, ConfigurationSection section) {
        if (config == null)
            return;

        Object value = section.get(key);
        // A top-level key is used as is. For example, key "c" under base path "a.b" becomes
        // "a.b.c".
        String fullPath = path.isEmpty() ? key : path + "." + key;
        // Nested sections are descended into, not set, so only leaf values reach config. A nested
        // section without leaves leaves no key behind. Null values are skipped.
        if (value instanceof ConfigurationSection nestedSection) {
            for (String nestedKey : nestedSection.getKeys(false)) {
                copyEntry(nestedKey, fullPath, nestedSection);
            }
        } else if (value != null) {
            this.config.set(fullPath, value);
        }
    }

    @Override
    public Set<String> getKeys(boolean top) {
        if (this.config == null)
            return new LinkedHashSet<>();
        return this.config.getKeys(top);
    }

    @Override
    public boolean isSection(String s) {
        if (this.config == null)
            return false;

        return this.config.isConfigurationSection(s);
    }

    @Override
    public boolean isSectionLike(Object o) {
        return o instanceof ConfigurationSection || o instanceof BukkitYamlConfiguration;
    }

    @Override
    public boolean isSerializable(Object o) {
        return o instanceof ConfigurationSerializable;
    }

    @Override
    public boolean contains(String path) {
        if (this.config == null)
            return false;

        return this.config.contains(path);
    }

    @Override
    @Nullable
    public Object get(String path) {
        if (this.config == null)
            return null;

        return this.config.get(path);
    }

    @Override
    @Nullable
    public SharedYamlConfiguration getSection(String section) {
        if (this.config == null)
            return null;

        ConfigurationSection cs = this.config.getConfigurationSection(section);
        if (cs == null)
            return null;

        BukkitYamlConfiguration result = new BukkitYamlConfiguration();
        result.loadSection(cs);
        return result;
    }

    @Override
    public void save(SharedPlugin plugin, BufferedWriter writer, Object objectToSerialize, Yaml yaml, String indent, String key) {
        try {
            if (!(objectToSerialize instanceof ConfigurationSerializable cs)) {
                return;
            }
            writer.write(indent + key + ":" + "\n");
            writer.write(indent + "  " + "==: " + getSerializationName(cs) + "\n");

            // The TreeMap sorts the fields by key, so output order does not depend on the map that
            // serialize returns.
            Map<String, Object> serialized = new TreeMap<>(cs.serialize());
            for (Map.Entry<String, Object> e : serialized.entrySet()) {
                Object objValue = e.getValue();
                String objKey = e.getKey();
                // A "components" LinkedHashMap is written by hand, keeping insertion order, with
                // each value in single quotes, its own quotes doubled as YAML wants, two levels below
                // the key. Any other value, including a non-LinkedHashMap "components", goes
                // through ConfigurationUpdater.
                if (objKey.equals("components")) {
                    if (objValue instanceof LinkedHashMap<?, ?> map) {
                        writer.write(indent + "  " + "components:" + "\n");
                        for (Map.Entry<?, ?> entry : map.entrySet()) {
                            // A value of it's is written as 'it''s'.
                            writer.write(indent + "    " + entry.getKey() + ": " + "'" + String.valueOf(entry.getValue()).replace("'", "''") + "'" + "\n");
                        }
                        continue;
                    }
                }
                ConfigurationUpdater.writeValue(plugin, objValue, objKey, indent + "  ", yaml, writer, false);
            }
        } catch (Throwable ex) {
            // sneakyThrow itself throws; the throw keyword only lets the compiler treat this line
            // as the end of the catch block.
            throw sneakyThrow(ex);
        }
    }

    private static String unableToSaveMessage(File file) {
        return "Unable to save config data to file " + file.getAbsolutePath();
    }

    private static String unableToSaveNoDataMessage(File file) {
        return "Unable to save config data to file " + file.getAbsolutePath() + ". No data was loaded before.";
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable propagates unchanged. The
        // RuntimeException return type exists only so callers can write throw sneakyThrow(ex).
        throw (T) thrown;
    }
}
