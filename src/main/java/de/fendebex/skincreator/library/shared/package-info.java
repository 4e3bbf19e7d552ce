@NotNullByDefault
package de.fendebex.skincreator.library.shared;

import org.jetbrains.annotations.NotNullByDefault;
