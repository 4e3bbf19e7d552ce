/**
 * Makes non-null the default for declarations in the services package.
 */
@NotNullByDefault
package de.fendebex.skincreator.services;

import de.fendebex.skincreator.library.shared.NotNullByDefault;
