// Stand-in for the Bukkit API's PermissionAttachmentInfo: one permission node a sender holds and its value.
package org.bukkit.permissions;

public final class PermissionAttachmentInfo {
    private final String permission;
    private final boolean value;

    public PermissionAttachmentInfo(String permission, boolean value) {
        this.permission = permission;
        this.value = value;
    }

    public String getPermission() {
        return permission;
    }

    public boolean getValue() {
        return value;
    }
}
