/*
 * Gson-mapped event with the server-wide default skin and the vanilla skin reset flag. These are
 * the same two settings RegisterResponse delivers.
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
public class ServerConfigUpdateEvent {

    @SerializedName("default_skin")
    @Nullable
    private DefaultSkinResponse defaultSkin;
    @SerializedName("disable_vanilla_skin_reset")
    private boolean disableVanillaSkinReset;
}
