package de.fendebex.skincreator.services;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;

/**
 * Finds the plugin's permissions a player holds, which the editor is told about.
 */
public class PermissionService {
    /**
     * The prefix of every Permission_Command_Skin_* node in the locale files.
     */
    private static final String PERMISSION_PREFIX = "skincreator.";

    public List<String> getPermissions(Player player) {
        return player.getEffectivePermissions().stream()
                .filter(PermissionAttachmentInfo::getValue)
                .map(PermissionAttachmentInfo::getPermission)
                .filter(permission -> permission.startsWith(PERMISSION_PREFIX))
                .sorted()
                .collect(Collectors.toList());
    }
}
