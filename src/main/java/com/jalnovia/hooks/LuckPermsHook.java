package com.jalnovia.hooks;

import com.jalnovia.JalnoVia;
import com.jalnovia.config.ConfigManager;
import com.jalnovia.models.PlayerProfile;
import com.jalnovia.services.PlayerService;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.text.logger.slf4j.ComponentLogger;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.node.Node;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Bridges heart counts to a LuckPerms prefix. Every node it writes starts with "prefix.10000.",
 * and that key prefix is how it later finds and removes its own nodes.
 */
public class LuckPermsHook {

    private final JalnoVia plugin;
    private final PlayerService playerService;
    private final LuckPerms luckPerms;
    private final ComponentLogger logger;

    // Prefixes based on heart thresholds
    private final TreeMap<Integer, String> heartPrefixes = new TreeMap<>();
    private final int prefixPriority;
    private final long prefixExpiryMinutes;

    public LuckPermsHook(JalnoVia plugin, PlayerService playerService, ConfigManager configManager) {
        this.plugin = plugin;
        this.playerService = playerService;
        this.logger = plugin.getComponentLogger();

        // Initialize LuckPerms API
        RegisteredServiceProvider<LuckPerms> provider = Bukkit.getServicesManager().getRegistration(LuckPerms.class);
        // The constructor fails rather than running with a null API, so building this hook
        // requires LuckPerms to be registered first.
        if (provider == null) {
            throw new IllegalStateException("LuckPerms is enabled but the API could not be found!");
        }
        this.luckPerms = provider.getProvider();

        // Fixed settings
        this.prefixPriority = 10000; // High priority
        // The prefix is temporary, so it drops after an hour unless updatePlayerPrefix is called
        // again to renew it.
        this.prefixExpiryMinutes = 60;

        // Define your heart thresholds and prefixes.
        // The key is the minimum hearts required for the prefix.
        // The system will use the highest prefix a player qualifies for.
        this.heartPrefixes.put(10, "&7[Novice]");
        // Thresholds live in a TreeMap so floorEntry can pick the highest one at or below the
        // heart count. For example, 30 hearts maps to key 25 and 9 hearts maps to nothing.
        this.heartPrefixes.put(25, "&a[Hunter]");
        this.heartPrefixes.put(50, "&6[Veteran]");
        this.heartPrefixes.put(100, "&c[Mythic]");

        logger.info("<green>LuckPerms hook initialized with {} prefix thresholds.</green>", heartPrefixes.size());
    }

    /**
     * Updates a player's LuckPerms prefix based on their current heart count.
     * Sets a new, temporary prefix with an expiry.
     *
     * @param player The Bukkit player to update.
     */
    public void updatePlayerPrefix(Player player) {
        UUID uuid = player.getUniqueId();
        PlayerProfile profile = playerService.getProfile(uuid);
        // Players without a loaded profile are left untouched, so any existing prefix is kept.
        if (profile == null) return;

        int hearts = profile.getHearts();

        // Find the correct prefix based on hearts
        Map.Entry<Integer, String> entry = heartPrefixes.floorEntry(hearts);

        // Use the LuckPerms async API to modify the user
        luckPerms.getUserManager().modifyUser(uuid, user -> {
            // First, remove any old prefixes managed by us to prevent duplicates
            user.data().toCollection().stream()
                    .filter(node -> node.getKey().startsWith("prefix." + prefixPriority + "."))
                    .forEach(user.data()::remove);

            // If a valid prefix is found, add the new one
            if (entry != null) {
                // Reached only at 10 hearts or more. Below that, the old prefix is removed and
                // none is added.
                String prefixText = entry.getValue();

                // Create a new prefix node
                // The structure is: prefix.<priority>.<prefix_text>
                Node prefixNode = Node.builder("prefix." + prefixPriority + "." + prefixText)
                        .expiry(prefixExpiryMinutes, TimeUnit.MINUTES) // Make the prefix temporary
                        .build();

                // Add the new node to the user
                user.data().add(prefixNode);
                logger.debug("<gray>Assigned prefix <white>{}</white> to <white>{}</white> for {} minutes.</gray>",
                        prefixText, player.getName(), prefixExpiryMinutes);
            }
        }).exceptionally(ex -> {
            // modifyUser runs asynchronously. A failure is only logged here, and the caller never
            // sees it.
            logger.error("<red>Failed to update LuckPerms prefix for {}</red>", player.getName(), ex);
            return null;
        });
    }

    /**
     * Removes all JalnoVia-managed prefixes from a player.
     *
     * @param uuid The UUID of the player.
     */
    public void removePlayerPrefix(UUID uuid) {
        // This uses the same key filter as the update, so any prefix.10000 node is removed,
        // including ones not set by this hook.
        luckPerms.getUserManager().modifyUser(uuid, user -> {
            user.data().toCollection().stream()
                    .filter(node -> node.getKey().startsWith("prefix." + prefixPriority + "."))
                    .forEach(user.data()::remove);
        }).exceptionally(ex -> {
            logger.error("<red>Failed to remove LuckPerms prefix for {}</red>", uuid, ex);
            return null;
        });
    }
}
