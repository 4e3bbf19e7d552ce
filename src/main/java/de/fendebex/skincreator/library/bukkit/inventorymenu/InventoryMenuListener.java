/*
 * Keeps a static list of InventoryMenuAction entries shared by all listener instances. On each
 * click by a player, it cancels clicks inside that player's registered menu and runs the matching
 * slot action. register must come before add, because register removes all of a player's earlier
 * entries.
 */
package de.fendebex.skincreator.library.bukkit.inventorymenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public class InventoryMenuListener implements Listener {
  private static final List<InventoryMenuAction> actions = new ArrayList<>();

  public void register(Inventory inventory, Player player) {

    // Only one menu per player is tracked; slot actions from a previous menu are dropped too.
    actions.removeIf(action -> action.getPlayer().equals(player));

    actions.add(new InventoryMenuAction(inventory, player));
  }

  public void add(InventoryMenuAction action) {
    actions.add(action);
  }

  public void unregister(Inventory inventory, Player player, int slot) {

    // An entry is removed only when inventory, player and slot all match.
    actions.removeIf(action -> action.getInventory().equals(inventory) && action.getSlot() == slot && action
      .getPlayer().equals(player));
  }

  @EventHandler
  public void onInventoryClick(InventoryClickEvent event) {
    HumanEntity clicker = event.getWhoClicked();


    if (!(clicker instanceof Player player))
      return;

    // Clicks on an empty slot return here unless the player has a menu, where an item on the
    // cursor must not be put into it.
    if (event.getCurrentItem() == null && actions.stream().noneMatch(a -> a.getPlayer().equals(player))) {
      return;
    }

    Inventory inventory = event.getClickedInventory();

    if (inventory == null) {
      return;
    }

    // The search runs over a copy of the list, so the callbacks below can change actions freely.
    Optional<InventoryMenuAction> action = (new ArrayList<>(actions))
			.stream()
			.filter(a -> a.getPlayer().equals(player) && a.getInventory().equals(inventory) && a.getSlot() == event.getSlot())
			.findFirst();
    if (action.isPresent()) {
      InventoryMenuAction a = action.get();
      // Cancelling keeps the button item from being taken.
      event.setCancelled(true);

      // Closing and clearing come before the callbacks, so a runnable such as showPage can
      // register a fresh menu.
      if (a.isCloseOnClick()) {
        player.closeInventory();
        actions.removeIf(existing -> existing.getPlayer().equals(player));
      }

      if (a.getCallback() != null) {
        a.getCallback().onClick(event);
      }

      if (a.getRunnable() != null) {
        a.getRunnable().run();
      }
    } else if ((new ArrayList<>(actions))
			.stream()
			.anyMatch(a -> a.getPlayer().equals(player) && a.getInventory().equals(inventory) && a.getSlot() == -1)) {
      // cancel all clicks if in menu
      event.setCancelled(true);
    }
  }

  public void closeAll() {
    // The list is not cleared, and a player with several entries is told to close once per entry.
    for (InventoryMenuAction action : actions) {
      action.getPlayer().closeInventory();
    }
  }
}
