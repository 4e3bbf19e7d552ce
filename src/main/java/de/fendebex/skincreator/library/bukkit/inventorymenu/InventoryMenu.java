/*
 * Builds a paged menu inventory for one player. The constructor creates the inventory and
 * registers it with InventoryMenuListener. render sets the page fields and places the info,
 * previous and next items. open asks the content callback to fill the item index range for the
 * current page and then shows the inventory, so render must run before open. The previous and next
 * buttons call showPage, which clears the inventory, re-registers it, renders and opens again.
 */
package de.fendebex.skincreator.library.bukkit.inventorymenu;

import de.fendebex.skincreator.library.bukkit.CustomModelUtil;
import de.fendebex.skincreator.library.bukkit.MessageManager;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.Nullable;

public class InventoryMenu {
    private final InventoryMenuListener listener;
    private final MessageManager messages;
    private final Player player;
    private final Inventory inventory;
    @Nullable
    private final Integer infoSlot;
    @Nullable
    private final Integer previousSlot;
    @Nullable
    private final Integer nextSlot;

    InventoryMenuContentCallback contentCallback;
    private static final Material navigationMaterial;

    static {
        // GRAY_DYE exists in newer Material enums and INK_SACK in older ones. If neither is found,
        // requireNonNull throws and class initialization fails.
        Material material = Material.getMaterial("GRAY_DYE");
        navigationMaterial = material != null
                ? material
                : Objects.requireNonNull(
                        Material.getMaterial("INK_SACK"),
                        "Neither GRAY_DYE nor INK_SACK found in Material enum"
                );
    }


    public InventoryMenu(InventoryMenuListener listener, MessageManager messages, Player player, String title, InventoryMenuContentCallback contentCallback) {
        // Defaults to 54 slots, which is six rows.
        this(listener, messages, player, title, contentCallback, 54);
    }

    public InventoryMenu(InventoryMenuListener listener, MessageManager messages, Player player, String title, InventoryMenuContentCallback contentCallback, int size) {
        // Defaults to no info item, with previous in slot 7 and next in slot 8. Bukkit requires a
        // chest inventory size that is a multiple of 9.
        this(listener, messages, player, title, contentCallback, size, null, 7, 8);
    }

    public InventoryMenu(InventoryMenuListener listener, MessageManager messages, Player player, String title, InventoryMenuContentCallback contentCallback, int size, Integer infoSlot, Integer previous, Integer next) {
        this.listener = listener;
        this.messages = messages;
        this.player = player;
        this.contentCallback = contentCallback;

        this.inventory = Bukkit.createInventory(null, size, title);

        this.infoSlot = infoSlot;
        this.previousSlot = previous;
        this.nextSlot = next;

        // Drops any actions this player had and adds a catch-all entry, so every click in this
        // inventory is cancelled.
        listener.register(this.inventory, this.player);
    }

    public void render(int _page, int itemCount, int pageSize) {
        this.pageSize = pageSize;
        this.itemCount = itemCount;
        // This is ceiling division: 25 items with pageSize 10 give 2 + 1 = 3 pages. A pageSize of
        // 0 throws ArithmeticException.
        this.pageCount = (itemCount / pageSize) + (itemCount % pageSize != 0 ? 1 : 0);
        this.setPage(_page);
        // On the first page previousPage equals page, and on the last page nextPage equals page,
        // so those buttons are skipped. On page 2 of 3, previous is 1 and next is 3.
        int previousPage = (page <= 1) ? 1 : page - 1;
        int nextPage = (page + 1 > pageCount) ? page : page + 1;

        if (infoSlot != null) {
            ItemStack info = new ItemStack(Material.PAPER);
            ItemMeta meta = info.getItemMeta();
            if (meta != null)
                meta.setDisplayName(
                    messages.getMessage(
                        "Page_Info",
                        "current_page", page,
                        "pages", pageCount
                    )
                );
            info.setItemMeta(meta);
            CustomModelUtil.withCustomModel(info, "gui_info");
            this.setItem(infoSlot, info);
        }

        if (previousSlot != null && previousPage != page) {
            ItemStack previous = new ItemStack(navigationMaterial);
            ItemMeta meta = previous.getItemMeta();
            if (meta != null)
                meta.setDisplayName(
                    messages.getMessage(
                        "Previous_Page",
                        "previous_page", previousPage
                    )
                );
            previous.setItemMeta(meta);
            CustomModelUtil.withCustomModel(previous, "gui_zurueck");
            // The action closes on click, so the listener closes the inventory and clears this
            // player's actions before this runnable reopens the menu on the new page.
            this.setItemWithAction(previousSlot, previous, () -> {
                this.showPage(previousPage);
            });
        }

        if (nextSlot != null && nextPage != page) {
            ItemStack next = new ItemStack(navigationMaterial);
            ItemMeta meta = next.getItemMeta();
            if (meta != null)
                meta.setDisplayName(
                    messages.getMessage(
                        "Next_Page",
                        "next_page", nextPage
                    )
                );
            next.setItemMeta(meta);
            CustomModelUtil.withCustomModel(next, "gui_weiter");
            this.setItemWithAction(nextSlot, next, () -> {
                this.showPage(nextPage);
            });
        }
    }

    /**
     * Removing the slot's action leaves clicks there only to the catch-all cancel.
     */
    public void setItem(int slot, ItemStack stack) {
        inventory.setItem(slot, stack);
        listener.unregister(inventory, player, slot);
    }

    /**
     * A null callback behaves like setItem. Otherwise the slot gets a closing action; the listener
     * runs the first matching action in the order they were added.
     */
    public void setItemWithAction(int slot, ItemStack stack, Runnable callback) {
        inventory.setItem(slot, stack);
        if (callback == null) {
            listener.unregister(inventory, player, slot);
            return;
        }
        InventoryMenuAction action = new InventoryMenuAction(inventory, player, slot, true, callback);
        listener.add(action);
    }

    int page;
    int pageSize;
    int pageCount;
    int itemCount;

    public int getPageStart() {
        // Page 3 with pageSize 10 starts at index 20.
        return (page - 1) * pageSize;
    }

    public void open() {
        // The end index is capped by itemCount: page 3 of 25 items with pageSize 10 calls
        // run(menu, 20, 25).
        contentCallback.run(this, this.getPageStart(), Math.min(this.getPageStart() + pageSize, itemCount));

        player.openInventory(inventory);
    }

    public void showPage(int _page) {
        // Clearing and re-registering remove the old page's items and slot actions before render
        // adds the new ones.
        inventory.clear();
        listener.register(inventory, player);
        this.setPage(_page);

        render(page, itemCount, pageSize);
        open();
    }

    /**
     * Clamps to the range 1 to pageCount. With 0 pages the page is 1, which starts at index 0 and
     * shows no page buttons.
     */
    private void setPage(int _page) {
        if (_page < 1)
            _page = 1;

        if (_page > pageCount)
            _page = Math.max(pageCount, 1);

        page = _page;
    }
}
