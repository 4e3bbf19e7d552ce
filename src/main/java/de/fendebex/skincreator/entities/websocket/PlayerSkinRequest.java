/*
 * Carries a single player UUID, serialized under the JSON key player_uuid.
 */
package de.fendebex.skincreator.entities.websocket;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class PlayerSkinRequest {
    @SerializedName("player_uuid")
    private UUID playerUuid;
}
