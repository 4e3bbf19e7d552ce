/**
 * Applies the shared NotNullByDefault annotation to this package.
 */
@NotNullByDefault
package de.fendebex.skincreator.library.bukkit;

import de.fendebex.skincreator.library.shared.NotNullByDefault;
