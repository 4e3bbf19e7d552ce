/*
 * Skin data tied to two UUIDs. Lombok generates accessors, setters for the non-final fields,
 * equality and a constructor taking all fields in declaration order.
 */
package de.fendebex.skincreator.entities;

import java.util.Map;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Skin {
    private final UUID uuid;
    private final UUID playerUUID;
    private String base64image;
    private String name;
    private SkinProperty skinProperty;
    private Map <String, String> parts;
    private boolean applied;
    private boolean primary;
}
