package de.fendebex.skincreator.util;

import org.bukkit.Bukkit;

/**
 * Parses the Bukkit version string once at class-load time and caches it for the JVM's lifetime.
 * Result for a 1.21.x server: major=1, minor=21.
 */
public final class ServerVersion {

    private static final int major;
    private static final int minor;

    static {
        // If the version string cannot be parsed, the fallback is 1.21.
        int parsedMajor = 1;
        int parsedMinor = 21;
        try {
            String version = Bukkit.getBukkitVersion(); // e.g. "1.21.4-R0.1-SNAPSHOT"
            String[] parts = version.split("\\.");
            // The regex cuts from the first non-digit to the end: for "1.8-R0.1-SNAPSHOT",
            // parts[1] is "8-R0", which gives 8.
            parsedMajor = Integer.parseInt(parts[0].replaceAll("[^0-9].*", ""));
            parsedMinor = Integer.parseInt(parts[1].replaceAll("[^0-9].*", ""));
        } catch (Exception ignored) {
        }
        major = parsedMajor;
        minor = parsedMinor;
    }

    private ServerVersion() {}

    /**
     * Returns {@code true} if the running server's Minecraft version is at least {@code major.minor}.
     */
    public static boolean isAtLeast(int major, int minor) {
        // Major is compared first: on 1.21, isAtLeast(1, 20) is true and isAtLeast(2, 0) is false.
        if (ServerVersion.major != major) return ServerVersion.major > major;
        return ServerVersion.minor >= minor;
    }

    /**
     * Convenience: returns {@code true} if the running server's version is at least {@code 1.minor}.
     */
    public static boolean isMinorAtLeast(int minor) {
        return isAtLeast(1, minor);
    }
}
