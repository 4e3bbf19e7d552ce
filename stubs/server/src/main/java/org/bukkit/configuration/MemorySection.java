// Stand-in for the Bukkit API's MemorySection: a section kept in memory, in the order its keys came.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    /**
     * Only a root section has defaults; get falls back to them where the section itself holds nothing.
     */
    protected MemorySection defaults;

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof MemorySection section) {
                section.getKeys(true).forEach(child -> keys.add(key + "." + child));
            }
        });
        return keys;
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public boolean isSet(String path) {
        return getOwn(path) != null;
    }

    @Override
    public Object get(String path) {
        Object value = getOwn(path);
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    private Object getOwn(String path) {
        // The separator is always '.', while Bukkit reads it from the configuration's options.
        int dot = path.indexOf('.');
        if (dot < 0) {
            return map.get(path);
        }
        return map.get(path.substring(0, dot)) instanceof MemorySection section ? section.getOwn(path.substring(dot + 1)) : null;
    }

    /**
     * A map becomes a section; null removes the path.
     */
    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) {
                map.remove(path);
            } else {
                map.put(path, value instanceof Map<?, ?> values ? fromMap(values) : value);
            }
            return;
        }
        String head = path.substring(0, dot);
        if (!(map.get(head) instanceof MemorySection)) {
            if (value == null) {
                return;
            }
            map.put(head, new MemorySection());
        }
        ((MemorySection) map.get(head)).set(path.substring(dot + 1), value);
    }

    protected static MemorySection fromMap(Map<?, ?> values) {
        MemorySection section = new MemorySection();
        values.forEach((key, value) -> section.set(String.valueOf(key), value));
        return section;
    }

    protected Map<String, Object> toMap() {
        Map<String, Object> values = new LinkedHashMap<>();
        map.forEach((key, value) -> values.put(key, value instanceof MemorySection section ? section.toMap() : value));
        return values;
    }

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            // Every non-null item is kept through toString; Bukkit keeps only strings and
            // primitive wrappers.
            list.stream().filter(item -> item != null).forEach(item -> result.add(item.toString()));
        }
        return result;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        // When only the defaults hold the section, this returns the defaults' own section, so
        // writes land there; Bukkit instead creates an empty section at the path.
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    @Override
    public void addDefault(String path, Object value) {
        if (defaults == null) {
            defaults = new MemorySection();
        }
        defaults.set(path, value);
    }
}
