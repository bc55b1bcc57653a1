/*
 * Checks recipe matching through crafts on a 3x3 grid whose cells name Ann's inventory slots. Each
 * test starts from the shipped recipes; tests that need other recipes stop the server, write
 * recipes.yml and start again, because the file is read at start. Matching covers position in the
 * grid, a wrong or missing item, disabled recipes and cell-by-cell shapes.
 */
package com.jalnovia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RecipeTest extends ServerTest {

    /** Ann's inventory: slots 0-3 soul fragments, 4-5 heart crystals, 6 a diamond. */
    void fillInventory() {
        server.join("Ann");
        for (int i = 0; i < 4; i++) server.give("Ann", "ECHO_SHARD", "jalnovia:custom_item_id=soul_fragment");
        for (int i = 0; i < 2; i++) server.give("Ann", "NETHER_STAR", "jalnovia:custom_item_id=heart_crystal");
        server.give("Ann", "DIAMOND", null);
    }

    /**
     * Reads only the display name in plain text, which is enough to tell the two recipe results
     * apart.
     */
    static String name(ItemStack item) {
        return PlainTextComponentSerializer.plainText().serialize(item.getItemMeta().displayName());
    }

    /**
     * JUnit runs ServerTest's useMySql before this, so the database choice is already written when
     * start runs.
     */
    @BeforeEach
    void shipped() {
        start();
        fillInventory();
    }

    /** A grid in a recipe's shape, anywhere in the grid, gives the recipe's item. */
    @Test
    void matchingGridGivesTheRecipesItem() {
        // The shard 2x2 sits in the grid's bottom-right corner and still matches, so a shape may
        // sit anywhere.
        assertEquals("Heart Crystal", name(server.craft("Ann", "-", "-", "-", "-", "0", "1", "-", "2", "3")));
        assertEquals("Soul Fragment", name(server.craft("Ann", "4", "-", "-", "5", "-", "-", "-", "-", "-")));
        // Stars in slots 0 and 4 sit diagonally, not in a column, so no recipe matches.
        assertNull(server.craft("Ann", "4", "-", "-", "-", "5", "-", "-", "-", "-"));
    }

    /** A wrong item in a cell, or too few items, matches nothing. */
    @Test
    void wrongOrMissingItemsGiveNothing() {
        // Slot 6 is the diamond, which takes the place of one shard.
        assertNull(server.craft("Ann", "0", "1", "-", "2", "6", "-", "-", "-", "-"));
        // Three shards leave one cell of the 2x2 empty.
        assertNull(server.craft("Ann", "0", "1", "-", "2", "-", "-", "-", "-", "-"));
        assertNull(server.craft("Ann", "6", "-", "-", "-", "-", "-", "-", "-", "-"));
    }

    /** A disabled recipe, or all recipes switched off, gives nothing. */
    @Test
    void disabledRecipesGiveNothing() throws Exception {
        // The server started by shipped must stop first, since the new recipes.yml is read only at
        // the next start.
        server.stop();
        writeFile("recipes.yml", """
                heart-crystal: {enabled: false, shape: ["ss", "ss"], ingredients: {s: soul_fragment}}
                soul-fragment: {enabled: true, shape: ["h", "h"], ingredients: {h: heart_crystal}}
                """);
        start();
        fillInventory();
        // The shard 2x2 still matches heart-crystal's shape, but that recipe is disabled.
        assertNull(server.craft("Ann", "0", "1", "-", "2", "3", "-", "-", "-", "-"));
        // The star column in the grid's right column shows soul-fragment still works beside the
        // disabled one.
        assertEquals("Soul Fragment", name(server.craft("Ann", "-", "-", "4", "-", "-", "5", "-", "-", "-")));

        server.stop();
        // A top-level enabled: false turns every recipe off, even soul-fragment with its own
        // enabled: true.
        writeFile("recipes.yml", """
                enabled: false
                soul-fragment: {enabled: true, shape: ["h", "h"], ingredients: {h: heart_crystal}}
                """);
        start();
        fillInventory();
        assertNull(server.craft("Ann", "-", "-", "4", "-", "-", "5", "-", "-", "-"));
    }

    /** Any key letter, a blank first column and a short row: each cell must hold its own item. */
    @Test
    void shapesMatchCellByCell() throws Exception {
        server.stop();
        // The letters a, b and x show that any key letter works; x's shape has a blank first
        // column and an empty middle row.
        writeFile("recipes.yml", """
                heart-crystal: {shape: ["ab", "ba"], ingredients: {a: soul_fragment, b: heart_crystal}}
                soul-fragment: {shape: [" x", "", " x"], ingredients: {x: heart_crystal}}
                """);
        start();
        fillInventory();
        // Shard, star over star, shard fits ab over ba with a as shard and b as star.
        assertEquals("Heart Crystal", name(server.craft("Ann", "0", "4", "-", "5", "1", "-", "-", "-", "-")));
        // The same items with the letters swapped put a star in an a cell, so nothing matches.
        assertNull(server.craft("Ann", "4", "0", "-", "1", "5", "-", "-", "-", "-"));
        // Stars at slots 0 and 6 stand in the left column with the middle row empty; the blank
        // first column of " x" does not stop the shape from matching there.
        assertEquals("Soul Fragment", name(server.craft("Ann", "4", "-", "-", "-", "-", "-", "5", "-", "-")));
    }
}
