// Stand-in for the Bukkit API's NamespacedKey: a namespace and a key, both lower-case.
package org.bukkit;

public final class NamespacedKey {
    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        if (!namespace.matches("[a-z0-9._-]+") || !key.matches("[a-z0-9/._-]+")) {
            throw new IllegalArgumentException("Invalid key " + namespace + ":" + key);
        }
        this.namespace = namespace;
        this.key = key;
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
