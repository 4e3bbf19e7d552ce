/*
 * Gson-mapped request that names one skin by id for one player, written as the player_uuid and
 * skin_id keys.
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
public class SelectPlayerSkinRequest {

    @SerializedName("player_uuid")
    private UUID playerUuid;
    @SerializedName("skin_id")
    private UUID skinId;
}
