// Stand-in for Paper's API (not the product): written from what JalnoVia calls, for the stand-in server.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

/** Numbered slots holding items; setItem stores a copy, getItem returns the stored item. */
public class Inventory {
    private final ItemStack[] items;
    private final Component title;

    /** Host side: a new inventory with a title for the views that show it. */
    public Inventory(InventoryHolder holder, int size, Component title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null || item.isEmpty() ? null : item.clone();
    }

    /** The first slot with nothing in it, or -1. */
    public int firstEmpty() {
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] == null) return slot;
        }
        return -1;
    }

    /** Host side: the title given at creation. */
    public Component title() {
        return title;
    }
}
