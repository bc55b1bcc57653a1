// Stand-in for Paper's API (not the product): written from what JalnoVia calls, for the stand-in server.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** A menu leaves a player's screen: closed, replaced by another, or left on quit. */
public class InventoryCloseEvent extends Event {
    private final InventoryView view;

    public InventoryCloseEvent(InventoryView view) {
        this.view = view;
    }

    /** The menu that closed (the view's top inventory). */
    public Inventory getInventory() {
        return view.getTopInventory();
    }
}
