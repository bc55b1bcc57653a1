/*
 * Applies elimination or heart-based max health whenever a player respawns. It uses only the
 * profile already cached by PlayerService and does no loading. Eliminated players get the
 * configured elimination mode; others get max health set from their stored hearts through
 * HeartManager.
 */
package com.jalnovia.listeners;

import com.jalnovia.JalnoVia;
import com.jalnovia.config.ConfigManager;
import com.jalnovia.config.Settings;
import com.jalnovia.managers.HeartManager;
import com.jalnovia.models.PlayerProfile;
import com.jalnovia.services.PlayerService;

import java.time.Instant;

import net.kyori.adventure.text.Component;

import org.bukkit.GameMode;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Listens for player respawn events to apply elimination state if applicable.
 */
public class PlayerRespawnListener implements Listener {

    private final JalnoVia plugin;
    private final PlayerService playerService;
    private final HeartManager heartManager;
    /**
     * The elimination settings are read once in the constructor, so later configuration changes
     * are not seen by this listener.
     */
    private final Settings.EliminationSettings eliminationSettings;

    public PlayerRespawnListener(JalnoVia plugin, 
                                  PlayerService playerService,
                                  HeartManager heartManager,
                                  ConfigManager configManager) {
        this.plugin = plugin;
        this.playerService = playerService;
        this.heartManager = heartManager;
        this.eliminationSettings = configManager.getEliminationSettings();
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        // No profile in the cache means nothing is applied on this respawn.
        PlayerProfile profile = playerService.getProfile(player.getUniqueId());
        
        if (profile == null) {
            return;
        }

        // Check if player is eliminated - apply elimination state
        if (profile.isEliminated()) {
            applyEliminationState(player);
        } else {
            // Just ensure max health matches hearts on respawn
            heartManager.setHearts(player, profile.getHearts());
        }
    }

    private void applyEliminationState(Player player) {
        // Each configured mode gets its own treatment: spectator with night vision, invulnerable
        // adventure, or a ban followed by a kick.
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
                // A null expiry instant makes the ban permanent; the last argument records the ban
                // source.
                player.ban("You have been eliminated and fallen forever.", (Instant) null, "JalnoVia");
                // The ban alone does not disconnect the player, so the kick removes them from the
                // server.
                player.kick(Component.text("You have been eliminated."));
            }
        }

        // Ensure max health is reset for eliminated players if they are still in world
        AttributeInstance healthAttribute = player.getAttribute(Attribute.MAX_HEALTH);
        // The max-health reset runs for every mode, including after a BAN kick, whenever the
        // attribute is present.
        if (healthAttribute != null) {
            // The base is set to 1.0 first, so health 1.0 does not exceed the new maximum.
            healthAttribute.setBaseValue(1.0);
            player.setHealth(1.0);
        }
    }
}
