/**
 * Applies the package's not-null default to the skin command classes.
 */
@NotNullByDefault
package de.fendebex.skincreator.command.skin;

import de.fendebex.skincreator.library.shared.NotNullByDefault;
