/*
 * Identifies a player by UUID and name and lists permission strings, with the UUID and name sent
 * under snake_case JSON keys.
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
public class PlayerTokenRequest {
    @SerializedName("player_uuid")
    private UUID playerUuid;
    @SerializedName("player_name")
    private String playerName;
    private List<String> permissions;
}
