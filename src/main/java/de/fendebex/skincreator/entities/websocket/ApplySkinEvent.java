/*
 * Carries a skin for one player: a UUID, read from the JSON key player_uuid, plus name, value and
 * signature strings.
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
public class ApplySkinEvent {
    @SerializedName("player_uuid")
    private UUID playerUuid;
    private String name;
    private String value;
    private String signature;
}
