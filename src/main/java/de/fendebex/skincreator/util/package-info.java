/**
 * Makes non-null the default for declarations in the util package.
 */
@NotNullByDefault
package de.fendebex.skincreator.util;

import de.fendebex.skincreator.library.shared.NotNullByDefault;
