/*
 * Enumerates three run environments, in this order: production, development and local.
 */
package de.fendebex.skincreator.entities;

public enum Environment {
    PRODUCTION,
    DEVELOPMENT,
    LOCAL
}
