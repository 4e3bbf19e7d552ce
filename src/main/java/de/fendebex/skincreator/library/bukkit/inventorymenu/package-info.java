/**
 * Applies the shared NotNullByDefault annotation to this package's types.
 */
@NotNullByDefault
package de.fendebex.skincreator.library.bukkit.inventorymenu;

import de.fendebex.skincreator.library.shared.NotNullByDefault;
