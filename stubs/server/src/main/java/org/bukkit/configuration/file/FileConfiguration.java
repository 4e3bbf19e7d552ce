// Stand-in for the Bukkit API's FileConfiguration: a root section that is saved to a file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {
    public abstract void save(File file) throws IOException;
}
