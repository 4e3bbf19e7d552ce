package de.fendebex.skincreator.library.shared.config;

import java.util.Set;

/**
 * A platform's configuration section, seen by its keys.
 */
public interface SharedConfigurationSectionWrapper {
    Set<String> getKeys();
}
