/**
 * Applies the not-null default to every entity class in this package.
 */
@NotNullByDefault
package de.fendebex.skincreator.entities;

import de.fendebex.skincreator.library.shared.NotNullByDefault;
