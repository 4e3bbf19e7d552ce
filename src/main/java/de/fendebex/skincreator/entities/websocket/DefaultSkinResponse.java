/*
 * Holds a skin value and signature, either of which may be null.
 */
package de.fendebex.skincreator.entities.websocket;

import de.fendebex.skincreator.entities.SkinProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.jetbrains.annotations.Nullable;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DefaultSkinResponse {
    @Nullable
    private String value;
    @Nullable
    private String signature;

    /**
     * Always uses the name Default and passes value and signature through unchanged, nulls
     * included.
     */
    public SkinProperty toSkinProperty() {
        return new SkinProperty("Default", value, signature);
    }
}
