/*
 * Holds a token reply in which every field may be null: the player UUID, the token as a UUID, and
 * the expiry as an unparsed string.
 */
package de.fendebex.skincreator.entities.websocket;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.jetbrains.annotations.Nullable;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class PlayerTokenResponse {
    @Nullable
    @SerializedName("player_uuid")
    private UUID playerUuid;
    @Nullable
    private UUID token;
    @Nullable
    @SerializedName("expires_at")
    private String expiresAt;
}
