// Stand-in for the Bukkit API's CommandSender, with the Permissible members the plug-in calls.
package org.bukkit.command;

import java.util.Set;

import org.bukkit.permissions.PermissionAttachmentInfo;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String name);

    Set<PermissionAttachmentInfo> getEffectivePermissions();
}
