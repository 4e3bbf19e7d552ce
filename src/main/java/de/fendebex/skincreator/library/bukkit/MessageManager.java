/*
 * Loads message texts from the "Messages" config section and formats them. It stores each text
 * through the setMessage and setMessageList methods of the shared interface. Formatting fills in
 * name/value placeholder pairs, then the prefix and line breaks, and then colour codes. Each
 * constructor probes once whether PlaceholderAPI can be called.
 */
package de.fendebex.skincreator.library.bukkit;

import de.fendebex.skincreator.library.shared.AbstractMessageManager;

import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.jetbrains.annotations.Nullable;

public class MessageManager implements AbstractMessageManager {

    /**
     * Null only when built with the no-argument constructor; getPrefix turns null into an empty
     * string.
     */
    @Nullable
    final String prefix;
    /**
     * True only if the probe call into PlaceholderAPI returned without throwing.
     */
    final boolean placeholdersAvailable;

    public MessageManager() {
        this.prefix = null;

        boolean placeholdersAvailable;
        // If the PlaceholderAPI classes are absent, the call throws NoClassDefFoundError, which is
        // an Error, so Error is caught along with Exception.
        try {
            PlaceholderAPI.setPlaceholders(null, "");
            placeholdersAvailable = true;
        } catch (Exception | Error ignored) {
            placeholdersAvailable = false;
        }

        this.placeholdersAvailable = placeholdersAvailable;
    }

    public MessageManager(final FileConfiguration configFile) {
        final ConfigurationSection messageSection = configFile.getConfigurationSection("Messages");

        if (messageSection != null) {
            // Reads only the direct keys of the section. List values are stored as lists, and any
            // other non-null value, such as a number, is stored through toString.
            for (final String key : messageSection.getKeys(false)) {
                final Object value = messageSection.get(key);
                if (value instanceof List<?>) {
                    setMessageList(key, messageSection.getStringList(key));
                } else if (value != null) {
                    setMessage(key, value.toString());
                }
            }
        }

        // The prefix gets its ampersand colour codes translated once, here, before it is used.
        this.prefix = ChatColor.translateAlternateColorCodes('&', getMessage("Prefix"));

        boolean placeholdersAvailable;
        try {
            PlaceholderAPI.setPlaceholders(null, "");
            placeholdersAvailable = true;
        } catch (Exception | Error ignored) {
            placeholdersAvailable = false;
        }

        this.placeholdersAvailable = placeholdersAvailable;
    }

    @Override
    public String format(String input, final Object... placeholders) {
        if (placeholders != null) {
            for (int i = 0; i < placeholders.length - 1; i += 2) {
                if (placeholders[i] != null) {
                    input = input.replace("%" + placeholders[i] + "%", placeholders[i + 1] == null ? "" : placeholders[i + 1].toString());
                }
            }
        }

        return ChatColor.translateAlternateColorCodes('&', input
                .replace("%prefix%", getPrefix())
                .replace("\\n", "\n"));
    }

    public String getPrefix() {
        return prefix == null ? "" : prefix;
    }
}
