/*
 * Holds the skins for one player, keyed in JSON by player_uuid, with each list entry parsed as a
 * SkinResponse.
 */
package de.fendebex.skincreator.entities.websocket;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class PlayerSkinListResponse {
    @SerializedName("player_uuid")
    private UUID playerUuid;
    private List<SkinResponse> data;
}
