package com.jalnovia.managers;

import com.jalnovia.JalnoVia;
import com.jalnovia.config.ConfigManager;
import com.jalnovia.config.Settings;
import com.jalnovia.models.PlayerProfile;
import com.jalnovia.models.PlayerStats;
import com.jalnovia.services.PlayerService;

import java.time.Instant;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextReplacementConfig;
import net.kyori.adventure.text.logger.slf4j.ComponentLogger;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Manages heart transfers between players.
 */
public class HeartManager {

    private final JalnoVia plugin;
    private final PlayerService playerService;
    private final Settings.HeartSettings heartSettings;
    private final Settings.EliminationSettings eliminationSettings;
    private final Settings.MessageSettings messageSettings;
    private final ComponentLogger logger;

    public HeartManager(JalnoVia plugin, PlayerService playerService, ConfigManager configManager) {
        this.plugin = plugin;
        this.playerService = playerService;
        
        Settings settings = configManager.getSettings();
        this.heartSettings = settings.heartSettings();
        this.eliminationSettings = settings.eliminationSettings();
        this.messageSettings = settings.messageSettings();
        this.logger = plugin.getComponentLogger();
    }

    /**
     * Processes a player kill event, transferring hearts from victim to killer.
     *
     * @param killer The player who made the kill
     * @param victim The player who died
     */
    public void processKill(Player killer, Player victim) {
        // A bypassing killer gains nothing, and the victim also loses nothing, because processing
        // stops here.
        if (killer.hasPermission("jalnovia.bypass")) return;

        PlayerProfile killerProfile = playerService.getProfile(killer.getUniqueId());
        PlayerProfile victimProfile = playerService.getProfile(victim.getUniqueId());

        if (killerProfile == null || victimProfile == null) {
            return;
        }

        // Transfer kill gain to killer
        int newKillerHearts = Math.min(killerProfile.getHearts() + heartSettings.killGain(), heartSettings.maxHearts());
        // The killer's hearts change before the victim is checked for elimination.
        setHearts(killer, newKillerHearts);
        
        // Update killer stats
        PlayerStats killerStats = playerService.getStats(killer.getUniqueId());
        if (killerStats != null) {
            killerStats.recordKill();
        }
        plugin.getVaultHook().rewardKill(killer);

        // Apply death loss to victim
        int newVictimHearts = victimProfile.getHearts() - heartSettings.deathLoss();

        // Update victim stats
        PlayerStats victimStats = playerService.getStats(victim.getUniqueId());
        if (victimStats != null) {
            victimStats.recordDeath();
        }

        // Elimination is judged on the raw result before minHearts clamping. Example: 1 heart with
        // deathLoss 1 gives 0, which eliminates.
        if (newVictimHearts <= 0) {
            eliminatePlayer(victim);
            
            // Update killer elimination stats
            if (killerStats != null) {
                killerStats.recordPlayerEliminated();
            }
        } else {
            // If the result is positive, it is raised to minHearts.
            setHearts(victim, Math.max(newVictimHearts, heartSettings.minHearts()));
        }
    }

    /**
     * Processes a death without a player killer (environment, mobs, etc.).
     *
     * @param victim The player who died
     */
    public void processEnvironmentalDeath(Player victim) {
        if (victim.hasPermission("jalnovia.bypass")) return;

        PlayerProfile victimProfile = playerService.getProfile(victim.getUniqueId());

        if (victimProfile == null) {
            return;
        }

        // Update victim death stats
        PlayerStats victimStats = playerService.getStats(victim.getUniqueId());
        if (victimStats != null) {
            victimStats.recordDeath();
        }

        int newVictimHearts = victimProfile.getHearts() - heartSettings.deathLoss();

        if (newVictimHearts <= 0) {
            eliminatePlayer(victim);
        } else {
            setHearts(victim, Math.max(newVictimHearts, heartSettings.minHearts()));
        }
    }

    /**
     * Eliminates a player, setting them to spectator mode or applying configured elimination mode.
     *
     * @param player The player to eliminate
     */
    public void eliminatePlayer(Player player) {
        PlayerProfile profile = playerService.getProfile(player.getUniqueId());
        // The isEliminated check stops a second broadcast or ban if this is reached twice.
        if (profile == null || profile.isEliminated()) {
            return;
        }

        profile.eliminate();
        // setHearts clamps to minHearts, so the stored count may stay above 0 if minHearts is
        // positive.
        setHearts(player, 0);

        // Apply elimination mode
        switch (eliminationSettings.mode()) {
            case SPECTATOR -> {
                player.setGameMode(GameMode.SPECTATOR);
                player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, -1, 0, false, false));
            }
            case ADVENTURE -> {
                player.setGameMode(GameMode.ADVENTURE);
                player.setInvulnerable(true);
            }
            case BAN -> {
                player.ban("You have been eliminated and fallen forever.", (Instant) null, "JalnoVia");
                player.kick(Component.text("You have been eliminated."));
            }
        }

        // Broadcast elimination message
        Component broadcast = eliminationSettings.broadcastMessage()
            .replaceText(TextReplacementConfig.builder()
                .matchLiteral("<player>")
                .replacement(player.getName())
                .build());
        Bukkit.broadcast(broadcast);
        player.playSound(player.getLocation(), Sound.ENTITY_WITHER_SPAWN, 1.0f, 0.5f);

        logger.info("<gray>Player <red>{}</red> has been eliminated.</gray>", player.getName());
    }

    /**
     * Sets a player's hearts to a specific amount.
     *
     * @param player The player
     * @param hearts The new heart count
     */
    public void setHearts(Player player, int hearts) {
        PlayerProfile profile = playerService.getProfile(player.getUniqueId());
        if (profile == null) {
            return;
        }

        // Clamp to valid range
        hearts = Math.max(heartSettings.minHearts(), Math.min(hearts, heartSettings.maxHearts()));
        profile.setHearts(hearts);

        updateMaxHealth(player, hearts);
        if (plugin.getLuckPermsHook() != null) {
            plugin.getLuckPermsHook().updatePlayerPrefix(player);
        }
    }

    /**
     * Adds hearts to a player.
     *
     * @param player The player
     * @param amount The amount to add
     */
    public void addHearts(Player player, int amount) {
        PlayerProfile profile = playerService.getProfile(player.getUniqueId());
        if (profile == null) {
            return;
        }

        setHearts(player, profile.getHearts() + amount);
    }

    /**
     * Removes hearts from a player.
     *
     * @param player The player
     * @param amount The amount to remove
     */
    public void removeHearts(Player player, int amount) {
        PlayerProfile profile = playerService.getProfile(player.getUniqueId());
        if (profile == null) {
            return;
        }

        setHearts(player, profile.getHearts() - amount);
    }

    /**
     * Updates the player's max health attribute based on their heart count.
     * Each heart is equivalent to 2 health points.
     *
     * @param player The player
     * @param hearts The heart count
     */
    private void updateMaxHealth(Player player, int hearts) {
        AttributeInstance healthAttribute = player.getAttribute(Attribute.MAX_HEALTH);
        if (healthAttribute == null) {
            return;
        }

        // Two health points make one heart, so 10 hearts gives max health 20.0.
        double newMaxHealth = hearts * 2.0;
        healthAttribute.setBaseValue(newMaxHealth);

        // Adjust current health if it exceeds new max
        double currentHealth = player.getHealth();
        if (currentHealth > newMaxHealth) {
            player.setHealth(newMaxHealth);
        } else if (hearts > 0 && currentHealth < newMaxHealth) {
            // Auto-heal to the new maximum
            player.setHealth(newMaxHealth);
        }
    }
}
