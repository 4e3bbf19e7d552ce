/*
 * Holds one click binding: an inventory, a player, a slot, whether the click closes the inventory,
 * and an optional callback or runnable. The two-argument form with slot -1 marks a whole inventory
 * as a menu, whose clicks the listener cancels.
 */
package de.fendebex.skincreator.library.bukkit.inventorymenu;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.Nullable;

public class InventoryMenuAction {
    private final Inventory inventory;

    private final Player player;

    private final int slot;

    private final boolean closeOnClick;

    @Nullable
    private InventoryMenuCallback callback;

    @Nullable
    private Runnable runnable;

    public InventoryMenuAction(Inventory inventory, Player player, int slot, boolean closeOnClick) {
        this.inventory = inventory;
        this.player = player;
        this.slot = slot;
        this.closeOnClick = closeOnClick;
    }

    public InventoryMenuAction(Inventory inventory, Player player) {
        // Slot -1 never equals a real clicked slot, so this entry only serves the listener's
        // catch-all cancel check.
        this(inventory, player, -1, false);
    }

    /**
     * This is the form InventoryMenu uses for navigation buttons.
     */
    public InventoryMenuAction(Inventory inventory, Player player, int slot, boolean closeOnClick, Runnable runnable) {
        this(inventory, player, slot, closeOnClick);
        this.runnable = runnable;
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    public Player getPlayer() {
        return this.player;
    }

    public int getSlot() {
        return this.slot;
    }

    @Nullable
    public InventoryMenuCallback getCallback() {
        return this.callback;
    }

    @Nullable
    public Runnable getRunnable() {
        return this.runnable;
    }

    public boolean isCloseOnClick() {
        return this.closeOnClick;
    }
}
