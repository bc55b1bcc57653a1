package com.jalnovia.listeners;

import com.jalnovia.recipes.SecretRecipeManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;

/**
 * Hands every crafting grid to the secret recipes and shows a matching recipe's item as the
 * result.
 */
public class CraftingListener implements Listener {

    private final SecretRecipeManager recipeManager;

    public CraftingListener(SecretRecipeManager recipeManager) {
        this.recipeManager = recipeManager;
    }

    /**
     * A grid that matches no secret recipe keeps whatever result the server gave it.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPrepareCraft(PrepareItemCraftEvent event) {
        CraftingInventory inventory = event.getInventory();
        // The matrix holds one entry per grid slot, and empty slots may be null.
        ItemStack result = recipeManager.matchRecipe(inventory.getMatrix());
        if (result != null) {
            // Because the handler runs at HIGH priority, this result replaces any set by LOW or
            // NORMAL handlers, and HIGHEST or MONITOR handlers still run after it.
            inventory.setResult(result);
        }
    }
}
