@NotNullByDefault
package de.fendebex.skincreator.entities.websocket;

import de.fendebex.skincreator.library.shared.NotNullByDefault;
