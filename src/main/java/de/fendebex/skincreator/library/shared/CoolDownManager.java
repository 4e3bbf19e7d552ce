/*
 * Keeps string keys mapped to longs, a cooldown length field starting at 7, and a case-insensitive
 * key-prefix test for entries.
 */
package de.fendebex.skincreator.library.shared;

import java.util.HashMap;
import java.util.Map;

public class CoolDownManager {

    private final HashMap<String, Long> cooldowns = new HashMap<>();
    private int cooldownSeconds = 7;

    private static boolean keyStartsWith(String prefix, Map.Entry<String, Long> entry) {
        return entry.getKey().toLowerCase().startsWith(prefix.toLowerCase());
    }
}
