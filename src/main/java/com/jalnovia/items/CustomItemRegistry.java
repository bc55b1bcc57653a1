/*
 * Builds template item stacks for three custom items from the plugin settings and tags each with a
 * string id in its persistent data container. Items are later recognized by reading that tag back.
 * registerDefaults clears and rebuilds the templates, so calling it again picks up new settings.
 * get hands out clones, so callers can change their stack without altering the stored template.
 * Matching looks only at the tag, not at material, name or lore.
 */
package com.jalnovia.items;

import com.jalnovia.JalnoVia;
import com.jalnovia.config.Settings;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class CustomItemRegistry {

    private final NamespacedKey itemIdKey;
    /**
     * Maps each id to its template; callers never receive these stacks directly, only clones.
     */
    private final Map<String, ItemStack> registeredItems = new HashMap<>();

    public CustomItemRegistry() {
        this.itemIdKey = new NamespacedKey(JalnoVia.getInstance(), "custom_item_id");
    }

    public void registerDefaults() {
        // Clearing first means a repeat call leaves only the items registered below, not leftovers
        // from an earlier call.
        registeredItems.clear();
        Settings settings = JalnoVia.getInstance().getConfigManager().getSettings();
        Settings.ItemSettings itemSettings = settings.itemSettings();

        registerItem("heart_crystal", Material.NETHER_STAR, itemSettings.heartCrystal());
        registerItem("soul_fragment", Material.ECHO_SHARD, itemSettings.soulFragment());
        registerItem("revival_totem", Material.TOTEM_OF_UNDYING, itemSettings.revivalTotem());

        JalnoVia.getInstance().getComponentLogger().info("<green>Registered {} custom items.</green>", registeredItems.size());
    }

    private void registerItem(String id, Material defaultMaterial, Settings.ItemSettings.ItemConfig config) {
        ItemStack item = new ItemStack(defaultMaterial);
        ItemMeta meta = item.getItemMeta();
        // With no meta the item is skipped entirely, so the logged count can fall below three.
        if (meta == null) return;

        meta.displayName(config.displayName());
        meta.lore(config.lore());
        // A value of zero or below leaves custom model data unset.
        if (config.customModelData() > 0) {
            meta.setCustomModelData(config.customModelData());
        }

        // Hide attribute, enchantment and unbreakable tooltips
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_UNBREAKABLE);

        // Set the unique identifier
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        // This tag is the value that getCustomId reads back and matches compares against.
        pdc.set(itemIdKey, PersistentDataType.STRING, id);

        item.setItemMeta(meta);
        registeredItems.put(id, item);
    }

    public ItemStack get(String id) {
        ItemStack template = registeredItems.get(id);
        // An unknown id returns null rather than an empty stack.
        return (template != null) ? template.clone() : null;
    }

    public boolean matches(ItemStack item, String id) {
        if (item == null || item.isEmpty()) {
            return false;
        }
        String foundId = getCustomId(item);
        // Untagged items give null, which never equals id; id itself must not be null.
        return id.equals(foundId);
    }

    public String getCustomId(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return null;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return null;
        }
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        if (pdc.has(itemIdKey, PersistentDataType.STRING)) {
            return pdc.get(itemIdKey, PersistentDataType.STRING);
        }
        return null;
    }
}
