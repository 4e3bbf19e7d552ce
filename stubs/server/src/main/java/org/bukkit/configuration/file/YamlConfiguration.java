// Stand-in for the Bukkit API's YamlConfiguration: YAML read and written with snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfigurationOptions options() {
        return options;
    }

    /**
     * A missing or unreadable file gives an empty configuration, as on a real server.
     */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration configuration = new YamlConfiguration();
        if (file.isFile()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                configuration.load(reader);
            } catch (IOException | RuntimeException e) {
                Logger.getLogger("Server").log(Level.SEVERE, "Cannot load " + file, e);
            }
        }
        return configuration;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration configuration = new YamlConfiguration();
        // A YAML error here reaches the caller, whereas Bukkit logs it and returns an empty
        // configuration.
        configuration.load(reader);
        return configuration;
    }

    private void load(Reader reader) {
        // A top level that is not a map is ignored; Bukkit rejects it as an invalid configuration.
        if (new Yaml().load(reader) instanceof Map<?, ?> values) {
            values.forEach((key, value) -> set(String.valueOf(key), value));
        }
    }

    @Override
    public void save(File file) throws IOException {
        if (options.copyDefaults && defaults != null) {
            defaults.getKeys(true).stream()
                    .filter(path -> !defaults.isConfigurationSection(path) && !isSet(path))
                    .forEach(path -> set(path, defaults.get(path)));
        }
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        StringBuilder text = new StringBuilder();
        if (options.header != null) {
            options.header.lines().forEach(line -> text.append("# ").append(line).append('\n'));
        }
        text.append(map.isEmpty() ? "" : new Yaml(dumperOptions).dump(toMap()));
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
    }
}
