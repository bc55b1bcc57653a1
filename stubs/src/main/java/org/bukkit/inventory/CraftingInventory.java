// Stand-in for Paper's API (not the product): written from what JalnoVia calls, for the stand-in server.
package org.bukkit.inventory;

import java.util.Arrays;
import net.kyori.adventure.text.Component;

/** A 3x3 crafting grid (slots 1-9) and its result (slot 0). */
public class CraftingInventory extends Inventory {
    /** Host side: a grid holding the given 9 items (null for empty). */
    public CraftingInventory(ItemStack[] matrix) {
        super(null, 10, Component.text("Crafting"));
        for (int i = 0; i < 9; i++) setItem(i + 1, matrix[i]);
    }

    /** The 9 grid items row by row, null for empty slots. */
    public ItemStack[] getMatrix() {
        ItemStack[] matrix = new ItemStack[9];
        Arrays.setAll(matrix, i -> getItem(i + 1));
        return matrix;
    }

    public ItemStack getResult() {
        return getItem(0);
    }

    public void setResult(ItemStack result) {
        setItem(0, result);
    }
}
