// Part of the stand-in server: an online player, whose messages and opened inventories are printed.
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.permissions.PermissionAttachmentInfo;

final class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final Set<String> permissions = ConcurrentHashMap.newKeySet();
    private volatile StandInInventory openInventory;

    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        // An offline-mode server derives the UUID from the name.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    void addPermission(String node) {
        permissions.add(node);
    }

    StandInInventory getOpenInventory() {
        return openInventory;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + StandInServer.stripColors(message));
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            /**
             * Printed as plain text, followed by the action and value of each click in it.
             */
            @Override
            public void sendMessage(BaseComponent... components) {
                final Set<String> clicks = new LinkedHashSet<>();
                for (BaseComponent component : components) {
                    if (component.getClickEvent() != null) {
                        clicks.add(" <" + component.getClickEvent().getAction().name().toLowerCase() + " " + component.getClickEvent().getValue() + ">");
                    }
                }
                StandInPlayer.this.sendMessage(BaseComponent.toPlainText(components) + String.join("", clicks));
            }
        };
    }

    @Override
    public boolean hasPermission(String node) {
        return permissions.contains(node);
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return permissions.stream().map(node -> new PermissionAttachmentInfo(node, true)).collect(Collectors.toSet());
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        openInventory = (StandInInventory) inventory;
        server.print("[" + name + "] opens " + StandInServer.stripColors(openInventory.describe()));
        return () -> inventory;
    }

    @Override
    public void closeInventory() {
        if (openInventory != null) {
            server.print("[" + name + "] closes the inventory");
        }
        openInventory = null;
    }
}
