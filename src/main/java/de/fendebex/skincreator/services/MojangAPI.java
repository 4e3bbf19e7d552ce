package de.fendebex.skincreator.services;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.fendebex.skincreator.entities.SkinProperty;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.Nullable;

/**
 * Looks up a player's own (vanilla) skin through the public Minetools profile lookup.
 */
public class MojangAPI {
    /**
     * The lookup's base address; the JVM system property minetools.url points it elsewhere.
     */
    private static final String MINETOOLS_URL = System.getProperty("minetools.url", "https://api.minetools.eu");

    /**
     * The textures property of the answer's raw profile; null where the lookup fails or the
     * profile holds no textures.
     */
    public @Nullable SkinProperty fetchFromMinetools(String uuid) {
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URI(MINETOOLS_URL + "/profile/" + uuid).toURL().openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                final JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                if (!json.has("raw") || !json.get("raw").isJsonObject()) {
                    return null;
                }
                final SkinProperty skinProperty = new SkinProperty();
                skinProperty.setName(SkinProperty.TEXTURES_NAME);
                return skinProperty.valuesFromJson(json.getAsJsonObject("raw")) ? skinProperty : null;
            }
        } catch (Exception e) {
            return null;
        }
    }
}
