/*
 * Holds a heartbeat reply: a JWT string, an optional default skin and a flag, with snake_case JSON
 * keys mapped onto camelCase fields; if the flag's key is absent it stays false.
 */
package de.fendebex.skincreator.entities.websocket;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.jetbrains.annotations.Nullable;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class HeartbeatResponse {
    private String jwt;
    @SerializedName("default_skin")
    @Nullable
    private DefaultSkinResponse defaultSkin;
    @SerializedName("disable_vanilla_skin_reset")
    private boolean disableVanillaSkinReset;
}
