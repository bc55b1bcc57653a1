package com.jalnovia.gui;

import com.jalnovia.gui.GuiBuilder.Gui;
import com.jalnovia.gui.GuiBuilder.GuiAction;

import java.util.WeakHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;

/**
 * GUI listener with:
 * - Click cancellation and action dispatch for tracked GUIs
 * - Drag protection
 * - Untracking when a menu closes
 */
public class GuiListener implements Listener {

    /**
     * Each Gui holds its own inventory, so a weak key alone never lets an entry go; entries are
     * removed when their menu closes.
     */
    private final WeakHashMap<Inventory, Gui> activeGuis = new WeakHashMap<>();

    public void trackGui(Gui gui) {
        if (gui != null && gui.getInventory() != null) {
            activeGuis.put(gui.getInventory(), gui);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onInventoryClick(InventoryClickEvent event) {
        // Clicks by non-player entities are ignored and left uncancelled.
        if (!(event.getWhoClicked() instanceof Player player)) return;

        Inventory clickedInventory = event.getClickedInventory();
        if (clickedInventory == null) return;

        // Only views whose top inventory was registered through trackGui are handled; every other
        // view is left alone.
        Gui gui = activeGuis.get(event.getView().getTopInventory());
        if (gui == null) return;

        // Always cancel by default for our GUIs
        event.setCancelled(true);

        // If they clicked in their own inventory (bottom), don't process actions
        if (clickedInventory != event.getView().getTopInventory()) {
            return;
        }

        int slot = event.getSlot();
        GuiAction action = gui.getAction(slot);

        if (action != null) {
            // Check if this action explicitly allows pickup
            if (action.allowsPickup()) {
                // Only clicks on top-inventory slots whose action allows pickup are let through.
                event.setCancelled(false); // Allow the click
            }

            action.execute(event);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onInventoryDrag(InventoryDragEvent event) {
        // Check the 'topInventory' of the view, as this is the container being dragged in
        Inventory topInventory = event.getView().getTopInventory();

        // A drag is cancelled even if it only touches the player's own slots while a tracked GUI
        // is open.
        if (activeGuis.containsKey(topInventory)) {
            event.setCancelled(true);
        }
    }

    /**
     * Untracks a menu once it closes, so its Gui and inventory can be collected.
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        activeGuis.remove(event.getInventory());
    }
}
