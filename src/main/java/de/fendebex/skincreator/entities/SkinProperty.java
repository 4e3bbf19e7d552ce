/*
 * Holds a texture property's name, value and signature. valuesFromJson fills them from either a
 * profile object with a properties array or a bare property object.
 */
package de.fendebex.skincreator.entities;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.jetbrains.annotations.Nullable;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SkinProperty {
	public static final String TEXTURES_NAME = "textures";
    @Nullable private String name;
    @Nullable private String value;
    @Nullable private String signature;

	/**
	 * Returns false when neither shape matches or the array is empty. The array branch reads only
	 * the first element and leaves name unchanged.
	 */
	public boolean valuesFromJson(JsonObject json) {
		if (json.has("properties")) {
			JsonArray properties = json.getAsJsonArray("properties");
			if (properties.size() != 0) {
				JsonObject textures = properties.get(0).getAsJsonObject();
				this.signature = textures.get("signature").getAsString();
				this.value = textures.get("value").getAsString();
				return true;
			}
		} else if (json.has("value")) {
			this.name = json.get("name").getAsString();
			this.value = json.get("value").getAsString();
			this.signature = json.get("signature").getAsString();
			return true;
		}
		return false;
	}
}
