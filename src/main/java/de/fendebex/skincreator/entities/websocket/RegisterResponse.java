/*
 * Gson-mapped reply to a registration that carries a token, the player's skins, an optional
 * default skin and server-wide skin settings. Lombok generates the accessors and both
 * constructors.
 */
package de.fendebex.skincreator.entities.websocket;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.jetbrains.annotations.Nullable;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class RegisterResponse {

    private String jwt;
    @SerializedName("player_skins")
    private List<SkinResponse> playerSkins;
    @SerializedName("default_skin")
    @Nullable
    private DefaultSkinResponse defaultSkin;
    @SerializedName("disable_vanilla_skin_reset")
    private boolean disableVanillaSkinReset;
    /**
     * Null when the JSON omits this key.
     */
    @SerializedName("default_skin_opted_out_players")
    @Nullable
    private List<UUID> defaultSkinOptedOutPlayers;
}
