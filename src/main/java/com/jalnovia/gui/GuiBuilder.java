/*
 * Collects a title, a row count and per-slot items and click actions, then turns them into a
 * server inventory wrapped in a Gui that pairs that inventory with the slot-to-action map. The
 * set, fill and border calls all write into the same item map, so a later call overwrites any slot
 * an earlier one filled. The build step copies every stored item into a fresh inventory of rows
 * times nine slots. Because set checks slots against the current row count, rows should be chosen
 * before items are placed.
 */
package com.jalnovia.gui;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Fluent builder for creating inventory GUIs.
 * Supports custom actions, borders, and sound effects.
 */
public class GuiBuilder {

    private Component title;
    private int rows;
    /**
     * Maps slot index to item; set, fill and border write it, and only build reads it.
     */
    private final Map<Integer, ItemStack> items;
    /**
     * Maps slot index to click action; build hands this same map object to the Gui, so later set
     * calls on this builder also change that Gui's actions.
     */
    private final Map<Integer, GuiAction> actions;

    public GuiBuilder() {
        this.title = Component.text("Menu");
        this.rows = 3;
        this.items = new HashMap<>();
        this.actions = new HashMap<>();
    }

    public GuiBuilder title(Component title) {
        this.title = title;
        return this;
    }

    public GuiBuilder rows(int rows) {
        // Each row holds nine slots, so a menu has between 9 and 54 slots.
        if (rows < 1 || rows > 6) {
            throw new IllegalArgumentException("Rows must be between 1 and 6");
        }
        this.rows = rows;
        return this;
    }

    public GuiBuilder set(int slot, ItemStack item) {
        return set(slot, item, null);
    }

    public GuiBuilder set(int slot, ItemStack item, GuiAction action) {
        // Out-of-range slots are dropped silently, judged by the row count at call time: with the
        // default three rows, slot 27 is ignored even if rows(6) is called afterwards. A null
        // action keeps any earlier action for that slot.
        if (slot >= 0 && slot < (rows * 9)) {
            items.put(slot, item);
            if (action != null) {
                actions.put(slot, action);
            }
        }
        return this;
    }

    /**
     * Adds no actions, so calling it after set replaces those items while their actions stay bound
     * to the slots.
     */
    public GuiBuilder fill(ItemStack item) {
        for (int i = 0; i < rows * 9; i++) {
            items.put(i, item);
        }
        return this;
    }

    public GuiBuilder border(Material glassMaterial) {
        ItemStack glass = new ItemStack(glassMaterial);
        ItemMeta meta = glass.getItemMeta();
        if (meta != null) {
            meta.displayName(Component.empty());
            glass.setItemMeta(meta);
        }

        // Corner slots are written twice with the same item. With three rows the frame is 0-8,
        // 18-26, 9 and 17, leaving 10-16 open.
        for (int i = 0; i < 9; i++) items.put(i, glass); // Top
        for (int i = (rows - 1) * 9; i < rows * 9; i++) items.put(i, glass); // Bottom
        for (int i = 0; i < rows; i++) {
            items.put(i * 9, glass);     // Left
            items.put(i * 9 + 8, glass); // Right
        }
        return this;
    }

    public Gui build() {
        // No holder is passed; the listener recognises the menu by inventory identity instead.
        Inventory inventory = Bukkit.createInventory(null, rows * 9, title);
        for (Map.Entry<Integer, ItemStack> entry : items.entrySet()) {
            inventory.setItem(entry.getKey(), entry.getValue());
        }
        return new Gui(inventory, actions);
    }


    /**
     * Represents an action to be performed when a GUI slot is clicked.
     */
    public static class GuiAction {
        private final Consumer<InventoryClickEvent> action;
        private final Sound clickSound;
        /**
         * When true, the listener un-cancels the click so the item can actually move.
         */
        private final boolean allowPickup;

        public GuiAction(Consumer<InventoryClickEvent> action, Sound clickSound, boolean allowPickup) {
            this.action = action;
            this.clickSound = clickSound;
            this.allowPickup = allowPickup;
        }

        public void execute(InventoryClickEvent event) {
            // The cast relies on the listener dispatching only for Player clickers.
            if (clickSound != null) {
                Player p = (Player) event.getWhoClicked();
                p.playSound(p.getLocation(), clickSound, 1f, 1f);
            }
            // A null consumer still plays the sound.
            if (action != null) {
                action.accept(event);
            }
        }

        public boolean allowsPickup() {
            return allowPickup;
        }

        /**
         * These factories use the button click sound; only allowPickup lets items move.
         */
        public static GuiAction of(Consumer<InventoryClickEvent> action) {
            return new GuiAction(action, Sound.UI_BUTTON_CLICK, false);
        }

        public static GuiAction of(Consumer<InventoryClickEvent> action, Sound sound) {
            return new GuiAction(action, sound, false);
        }

        public static GuiAction allowPickup(Consumer<InventoryClickEvent> action) {
            return new GuiAction(action, Sound.UI_BUTTON_CLICK, true);
        }
    }


    /**
     * The final, built GUI object.
     */
    public static class Gui {
        private final Inventory inventory;
        private final Map<Integer, GuiAction> actions;

        public Gui(Inventory inventory, Map<Integer, GuiAction> actions) {
            this.inventory = inventory;
            this.actions = actions;
        }

        public void open(Player player) {
            player.openInventory(inventory);
        }

        public Inventory getInventory() {
            return inventory;
        }

        public GuiAction getAction(int slot) {
            return actions.get(slot);
        }

        public boolean hasAction(int slot) {
            return actions.containsKey(slot);
        }
    }
}
