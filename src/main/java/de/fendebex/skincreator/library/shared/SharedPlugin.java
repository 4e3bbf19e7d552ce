/*
 * Platform-neutral plugin view: a shared resource stream and data folder that may be null, plus
 * logger, name, config reload and PluginType.
 */
package de.fendebex.skincreator.library.shared;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.jetbrains.annotations.Nullable;

public interface SharedPlugin {
    @Nullable
    InputStream getSharedResource(String filename);

    @Nullable
    File getSharedDataFolder();

    Logger getLogger();

    String getDescriptionName();

    void reloadConfig();

    PluginType getType();
}
