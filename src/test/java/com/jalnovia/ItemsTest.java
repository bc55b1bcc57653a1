/*
 * Crafts each of the three custom items from soul fragments and heart crystals in Ann's inventory.
 * It checks each result's material, display name, first lore line, custom model data and stored
 * id, flattened by describe into one line that the expected strings can be compared against.
 */
package com.jalnovia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class ItemsTest extends ServerTest {

    /**
     * Joins material, plain display name, only the first lore line, model data and the string
     * under jalnovia:custom_item_id with " | ", so one string holds every setting the test checks.
     */
    static String describe(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        PlainTextComponentSerializer plain = PlainTextComponentSerializer.plainText();
        return String.join(" | ", item.getType().name(), plain.serialize(meta.displayName()),
                plain.serialize(meta.lore().getFirst()), String.valueOf(meta.getCustomModelData()),
                meta.getPersistentDataContainer().get(NamespacedKey.fromString("jalnovia:custom_item_id"), PersistentDataType.STRING));
    }

    /** The three custom items carry items.yml's name, lore and model data, and their id. */
    @Test
    void customItemsCarryTheirSettingsAndId() {
        start();
        server.join("Ann");
        // Items fill slots in the order given, so the four shards land in slots 0-3 and the four
        // stars in slots 4-7; the craft grids below name cells by these slot numbers and "-" for
        // an empty cell.
        for (int i = 0; i < 4; i++) server.give("Ann", "ECHO_SHARD", "jalnovia:custom_item_id=soul_fragment");
        for (int i = 0; i < 4; i++) server.give("Ann", "NETHER_STAR", "jalnovia:custom_item_id=heart_crystal");

        // Comparing two lists checks all three results in one assertion, in this order: a 2x2 of
        // shards gives the crystal, two stars in a column give the fragment, and the full mixed
        // grid gives the totem.
        assertEquals(List.of(
                "NETHER_STAR | Heart Crystal | A crystallised heart. | 1001 | heart_crystal",
                "ECHO_SHARD | Soul Fragment | A shard of a fallen soul. | 1002 | soul_fragment",
                "TOTEM_OF_UNDYING | Revival Totem | Brings the fallen back. | 1003 | revival_totem"
        ), List.of(
                describe(server.craft("Ann", "0", "1", "-", "2", "3", "-", "-", "-", "-")),
                describe(server.craft("Ann", "4", "-", "-", "5", "-", "-", "-", "-", "-")),
                describe(server.craft("Ann", "4", "0", "5", "1", "-", "2", "6", "3", "7"))));
    }
}
