/*
 * Checks whether a newer plugin release is published and logs a notice if so. checkForUpdates
 * reads the running version from the plugin description, fetches a JSON document over HTTP through
 * fetchVersionInfo, and compares its version field with isNewerVersion. Every failure, from
 * network errors to malformed JSON, ends the check silently. The request is synchronous, so the
 * calling thread waits on the network.
 */
package de.fendebex.skincreator.services;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

import org.bukkit.plugin.java.JavaPlugin;

public class UpdateChecker {

    /**
     * The version file's address; the JVM system property versions.url points it elsewhere.
     */
    private static final String VERSION_URL = System.getProperty("versions.url",
            "https://cdn.plugin-vendor.example/plugin/versions/version.json");

    private final JavaPlugin plugin;

    public UpdateChecker(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Compares two dot-separated numeric version strings (e.g. "1.2.10" vs
     * "1.1.27") and returns whether {@code latest} is newer than {@code current}.
     * Non-digit characters of each component are stripped; missing components
     * are treated as 0.
     */
    static boolean isNewerVersion(String current, String latest) {
        // Example: current 1.2.9 against latest 1.2.10 compares 9 with 10 at the third part and
        // returns true; 1.2 against 1.2.0 pads the missing part with 0 and returns false.
        String[] currentParts = current.split("\\.");
        String[] latestParts = latest.split("\\.");
        int len = Math.max(currentParts.length, latestParts.length);
        for (int i = 0; i < len; i++) {
            int currentPart = i < currentParts.length ? parseVersionNumber(currentParts[i]) : 0;
            int latestPart = i < latestParts.length ? parseVersionNumber(latestParts[i]) : 0;
            // The first differing component decides; equal versions fall through to false.
            if (latestPart != currentPart) {
                return latestPart > currentPart;
            }
        }
        return false;
    }

    private static int parseVersionNumber(String part) {
        try {
            // Example: 10-SNAPSHOT becomes 10. A part with no digits, or with digits beyond int
            // range, throws NumberFormatException and counts as 0.
            return Integer.parseInt(part.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void checkForUpdates() {
        try {
            String currentVersion = plugin.getDescription().getVersion();
            String remoteJson = fetchVersionInfo();

            JsonObject json = new Gson().fromJson(remoteJson, JsonObject.class);
            // A document without a version field is ignored.
            if (!json.has("version"))
                return;

            String latestVersion = json.get("version").getAsString();
            // Without a url field the notice points at the version file's own address.
            String url = json.has("url") ? json.get("url").getAsString() : VERSION_URL;

            if (isNewerVersion(currentVersion, latestVersion)) {
                plugin.getLogger().info("A new version of SkinCreator is available: " + latestVersion
                        + " (currently running " + currentVersion + "). Download it at: " + url);
            }
        } catch (Exception ignored) {
            // silently ignore update check failures
        }
    }

    /**
     * Lines are joined without separators, which suits a JSON body. A non-success status or a
     * timeout surfaces as an IOException, which checkForUpdates swallows.
     */
    private String fetchVersionInfo() throws IOException, URISyntaxException {
        HttpURLConnection connection = (HttpURLConnection) new URI(VERSION_URL).toURL()
                .openConnection();
        connection.setRequestMethod("GET");
        // Connect and read each wait at most 5000 ms; the read limit applies to each blocking
        // read, not to the whole body.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        }
        return sb.toString();
    }
}
