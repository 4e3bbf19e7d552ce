/*
 * Gson-mapped event that names a player, a skin id and a free-form event_type string. Only a
 * no-args constructor exists, so Gson or the setters fill it.
 */
package de.fendebex.skincreator.entities.websocket;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.jetbrains.annotations.Nullable;

@Data
@NoArgsConstructor
public class SkinCacheUpdateEvent {

    @SerializedName("event_type")
    private String eventType;
    @SerializedName("player_uuid")
    private UUID playerUuid;
    @SerializedName("skin_id")
    private UUID skinId;
    @Nullable
    private SkinResponse skin;
}
