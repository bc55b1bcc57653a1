// Stand-in for Paper's API (not the product): written from what JalnoVia calls, for the stand-in server.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * A click on a raw slot of a view: below the top inventory's size it is that slot of the top
 * inventory; above, the player's inventory (its slots 9-35, then the hot bar 0-8).
 */
public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;

    public InventoryClickEvent(InventoryView view, int rawSlot) {
        super(view);
        this.rawSlot = rawSlot;
    }

    public Inventory getClickedInventory() {
        if (rawSlot < 0) return null;
        return rawSlot < topSize() ? getView().getTopInventory() : getView().getBottomInventory();
    }

    public int getSlot() {
        int own = rawSlot - topSize();
        return own < 0 ? rawSlot : own < 27 ? own + 9 : own - 27;
    }

    private int topSize() {
        return getView().getTopInventory().getSize();
    }
}
