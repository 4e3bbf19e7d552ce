/*
 * Gson-mapped skin record with the texture value, signature, image, part map and string
 * timestamps. toSkin converts it into the Skin entity.
 */
package de.fendebex.skincreator.entities.websocket;

import com.google.gson.annotations.SerializedName;

import de.fendebex.skincreator.entities.Skin;
import de.fendebex.skincreator.entities.SkinProperty;

import java.util.Map;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.jetbrains.annotations.Nullable;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SkinResponse {

    private UUID id;
    private String name;
    private String value;
    private String signature;
    private String image;
    @SerializedName("tenant_id")
    private UUID tenantId;
    @SerializedName("player_uuid")
    private UUID playerUuid;
    private Map<String, String> parts;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("updated_at")
    private String updatedAt;
    /**
     * Boxed so that a missing is_selected key stays null, which toSkin reads as false.
     */
    @SerializedName("is_selected")
    @Nullable
    private Boolean selected;

    /**
     * Bundles name, value and signature into a SkinProperty. The last argument is always false.
     */
    public Skin toSkin() {
        return new Skin(id, playerUuid, image, name, new SkinProperty(name, value, signature), parts, selected != null && selected, false);
    }

}
