/*
 * Holds the fields of a signed request (licence key, server id, timestamp, player count and an
 * hmac string), each bound to an explicit JSON key.
 */
package de.fendebex.skincreator.entities.websocket;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class HmacRequest {
    @SerializedName("licence_key")
    private String licenceKey;
    @SerializedName("server_id")
    private String serverId;
    @SerializedName("timestamp")
    private long timestamp;
    @SerializedName("players")
    private int players;
    @SerializedName("hmac")
    private String hmac;
}
