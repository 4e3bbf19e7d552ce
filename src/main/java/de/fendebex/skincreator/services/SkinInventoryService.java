package de.fendebex.skincreator.services;

import de.fendebex.skincreator.BukkitApplication;
import de.fendebex.skincreator.entities.Skin;
import de.fendebex.skincreator.library.bukkit.MessageManager;
import de.fendebex.skincreator.library.bukkit.inventorymenu.InventoryMenu;
import de.fendebex.skincreator.library.bukkit.inventorymenu.InventoryMenuListener;
import de.fendebex.skincreator.repository.ISkinRepository;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The paged menu of a player's cached skins.
 */
public class SkinInventoryService {
    /**
     * The menu's top row holds the page buttons (slots 7 and 8), the five rows below it the skins.
     */
    private static final int FIRST_SKIN_SLOT = 9;
    private static final int SKINS_PER_PAGE = 45;

    private final SkinService skinService;
    private final ISkinRepository skinRepository;
    private final MessageManager messageManager;
    private final InventoryMenuListener listener = new InventoryMenuListener();

    public SkinInventoryService(BukkitApplication plugin, SkinService skinService, ISkinRepository skinRepository, MessageManager messageManager) {
        this.skinService = skinService;
        this.skinRepository = skinRepository;
        this.messageManager = messageManager;
        // Clicks in the menus reach the listener only once it is registered.
        Bukkit.getPluginManager().registerEvents(this.listener, plugin);
    }

    /**
     * A click on a skin puts it on and tells the player and the backend.
     */
    public void openSkinMenu(Player player, int page) {
        final List<Skin> skins = this.skinRepository.getSkinsByPlayer(player.getUniqueId());
        final InventoryMenu menu = new InventoryMenu(this.listener, this.messageManager, player,
                this.messageManager.getMessage("Skin_Menu_Title"), (inventoryMenu, start, end) -> {
            for (int i = start; i < end; i++) {
                final Skin skin = skins.get(i);
                final ItemStack item = new ItemStack(Material.PLAYER_HEAD);
                final ItemMeta meta = item.getItemMeta();
                if (meta != null) {
                    meta.setDisplayName(this.messageManager.getMessage("Skin_Item_Name", "skin_name", skin.getName()));
                }
                item.setItemMeta(meta);
                inventoryMenu.setItemWithAction(FIRST_SKIN_SLOT + i - start, item,
                        () -> this.skinService.applySkin(player, skin, true, true));
            }
        });
        menu.render(page, skins.size(), SKINS_PER_PAGE);
        menu.open();
    }

    /**
     * Closes the menus that are open.
     */
    public void disable() {
        this.listener.closeAll();
    }
}
