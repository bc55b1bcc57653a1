package com.jalnovia.managers;

import com.jalnovia.JalnoVia;
import com.jalnovia.config.ConfigManager;
import com.jalnovia.config.Settings;
import com.jalnovia.models.PlayerProfile;
import com.jalnovia.models.PlayerStats;
import com.jalnovia.services.PlayerService;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextReplacementConfig;
import net.kyori.adventure.text.logger.slf4j.ComponentLogger;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;

/**
 * Manages the revival system for eliminated players.
 */
public class RevivalManager {

    private final JalnoVia plugin;
    private final PlayerService playerService;
    private final ComponentLogger logger;
    private final int revivalHearts;
    private final long cooldownMillis;
    private final Component broadcastMessage;
    /**
     * This stores cooldown end times in epoch milliseconds. Entries expire lazily when checked,
     * and the map is never persisted.
     */
    private final Map<UUID, Long> cooldowns = new ConcurrentHashMap<>();

    public RevivalManager(JalnoVia plugin, PlayerService playerService, ConfigManager configManager) {
        this.plugin = plugin;
        this.playerService = playerService;
        this.logger = plugin.getComponentLogger();
        
        Settings settings = configManager.getSettings();
        // A revived player returns with the configured starting hearts, not the hearts held before
        // elimination.
        this.revivalHearts = settings.heartSettings().startHearts();
        // The cooldown is fixed at five minutes and cannot be set in config.
        this.cooldownMillis = TimeUnit.MINUTES.toMillis(5); // Default 5 mins
        this.broadcastMessage = settings.messageSettings().revivedBroadcast();
    }

    /**
     * Attempts to revive an eliminated player.
     *
     * @param reviver The player performing the revival
     * @param target  The player to be revived
     * @return true if revival was successful
     */
    public boolean revivePlayer(Player reviver, Player target) {
        PlayerProfile targetProfile = playerService.getProfile(target.getUniqueId());

        // Check if target is eliminated
        if (targetProfile == null || !targetProfile.isEliminated()) {
            return false;
        }

        // Check cooldown for reviver
        if (isOnCooldown(reviver)) {
            return false;
        }

        // Revive the player
        performRevival(reviver, target, targetProfile);

        // Apply cooldown
        applyCooldown(reviver);

        return true;
    }

    private void performRevival(Player reviver, Player target, PlayerProfile targetProfile) {
        // Update profile
        targetProfile.revive(revivalHearts);

        // Reset gamemode to survival
        target.setGameMode(GameMode.SURVIVAL);
        // This undoes both the spectator and the adventure elimination modes, whichever was
        // applied.
        target.setInvulnerable(false);
        target.removePotionEffect(PotionEffectType.NIGHT_VISION);

        // Set max health to revival hearts
        AttributeInstance healthAttribute = target.getAttribute(Attribute.MAX_HEALTH);
        if (healthAttribute != null) {
            double newMaxHealth = revivalHearts * 2.0;
            healthAttribute.setBaseValue(newMaxHealth);
            // The target is fully healed to the new maximum. Example: 10 hearts gives 20.0 health.
            target.setHealth(newMaxHealth);
        }
        if (plugin.getLuckPermsHook() != null) {
            plugin.getLuckPermsHook().updatePlayerPrefix(target);
        }

        // Update revive stats for the reviver
        PlayerStats reviverStats = playerService.getStats(reviver.getUniqueId());
        if (reviverStats != null) {
            reviverStats.recordRevive();
        }

        // Visual effects
        target.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING, target.getLocation().add(0, 1, 0), 100, 0.5, 1.0, 0.5, 0.5);
        target.playSound(target.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f);
        target.playSound(target.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.2f);
        reviver.playSound(reviver.getLocation(), Sound.ENTITY_ZOMBIE_VILLAGER_CURE, 1.0f, 1.0f);

        // Title for revived player
        target.sendTitle("You have been revived!", "Welcome back to the land of the living.", 10, 70, 20);

        // Broadcast
        Component broadcast = broadcastMessage
            .replaceText(TextReplacementConfig.builder().matchLiteral("<player>").replacement(target.getName()).build())
            .replaceText(TextReplacementConfig.builder().matchLiteral("<reviver>").replacement(reviver.getName()).build());
        
        Bukkit.broadcast(broadcast);

        logger.info("<gray>Player <green>{}</green> was revived by <gold>{}</gold>.</gray>", target.getName(), reviver.getName());
    }

    /**
     * Checks if a player is on revival cooldown.
     *
     * @param player The player to check
     * @return true if the player is on cooldown
     */
    public boolean isOnCooldown(Player player) {
        Long cooldownEnd = cooldowns.get(player.getUniqueId());
        if (cooldownEnd == null) {
            return false;
        }

        // An expired entry is removed here, so this check also writes to the map.
        if (System.currentTimeMillis() >= cooldownEnd) {
            cooldowns.remove(player.getUniqueId());
            return false;
        }

        return true;
    }

    /**
     * Gets the remaining cooldown time for a player in seconds.
     *
     * @param player The player
     * @return The remaining cooldown in seconds, 0 if not on cooldown
     */
    public long getRemainingCooldownSeconds(Player player) {
        Long cooldownEnd = cooldowns.get(player.getUniqueId());
        if (cooldownEnd == null) {
            return 0;
        }

        long remaining = cooldownEnd - System.currentTimeMillis();
        // This rounds up, so any time left under a second shows as 1. Example: 1500 ms gives 2
        // seconds.
        return remaining > 0 ? (remaining / 1000) + 1 : 0;
    }

    /**
     * Applies a revival cooldown to a player.
     *
     * @param player The player
     */
    private void applyCooldown(Player player) {
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis() + cooldownMillis);
    }

    /**
     * Clears the revival cooldown for a player.
     *
     * @param player The player
     */
    public void clearCooldown(Player player) {
        cooldowns.remove(player.getUniqueId());
    }
}
