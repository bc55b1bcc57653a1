// Stand-in for Paper's API (not the product): written from what JalnoVia calls, for the stand-in server.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

/** An item dragged across slots of a view. */
public class InventoryDragEvent extends InventoryInteractEvent {
    public InventoryDragEvent(InventoryView view) {
        super(view);
    }
}
