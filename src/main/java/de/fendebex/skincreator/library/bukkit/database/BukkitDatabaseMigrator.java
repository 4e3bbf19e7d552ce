/*
 * A Bukkit-side subclass of DatabaseMigrator that adds no members of its own.
 */
package de.fendebex.skincreator.library.bukkit.database;

import de.fendebex.skincreator.library.shared.database.DatabaseMigrator;

public class BukkitDatabaseMigrator extends DatabaseMigrator {

}
