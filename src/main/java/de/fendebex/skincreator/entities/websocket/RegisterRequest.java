/*
 * Adds the online players' UUIDs, under the JSON key online_players, to the signed request fields.
 */
package de.fendebex.skincreator.entities.websocket;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Equality and hash code also compare the inherited fields.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class RegisterRequest extends HmacRequest {
    @SerializedName("online_players")
    private List<UUID> onlinePlayers;

    /**
     * Sets the inherited fields through the parent constructor, since Lombok's generated all-args
     * constructor here takes only onlinePlayers.
     */
    public RegisterRequest(String licenceKey, String serverId, long timestamp, int players, String hmac, List<UUID> onlinePlayers) {
        super(licenceKey, serverId, timestamp, players, hmac);
        this.onlinePlayers = onlinePlayers;
    }
}
