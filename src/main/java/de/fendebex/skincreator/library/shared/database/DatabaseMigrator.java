package de.fendebex.skincreator.library.shared.database;

/**
 * Base of each platform's database migrator; nothing is migrated yet.
 */
public abstract class DatabaseMigrator {
}
