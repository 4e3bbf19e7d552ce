// Stand-in for the Bukkit API's PluginDescriptionFile: a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final Map<String, Object> values;

    public PluginDescriptionFile(InputStream stream) {
        this.values = new Yaml().load(stream);
    }

    public String getName() {
        // A missing key gives the text "null" here, whereas Bukkit rejects a plugin.yml lacking
        // name, version or main.
        return String.valueOf(values.get("name"));
    }

    public String getVersion() {
        return String.valueOf(values.get("version"));
    }

    public String getMain() {
        return String.valueOf(values.get("main"));
    }

    @SuppressWarnings("unchecked")
    public List<String> getDepend() {
        return (List<String>) values.getOrDefault("depend", List.of());
    }

    @SuppressWarnings("unchecked")
    public List<String> getSoftDepend() {
        return (List<String>) values.getOrDefault("softdepend", List.of());
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        return (Map<String, Map<String, Object>>) values.getOrDefault("commands", Map.of());
    }
}
