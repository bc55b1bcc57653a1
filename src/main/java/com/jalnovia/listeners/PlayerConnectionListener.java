/*
 * Loads and unloads per-player data as players connect and disconnect. On join it caches the
 * username for the leaderboard, starts a playtime session and begins an asynchronous profile load.
 * When that load completes normally, the work moves back to the main server thread. There it
 * checks that the player is still online and has a cached profile, then applies either an
 * eliminated state or a heart-based max health. On quit it closes the playtime session first, then
 * starts the asynchronous unload.
 */
package com.jalnovia.listeners;

import com.jalnovia.JalnoVia;
import com.jalnovia.managers.HeartManager;
import com.jalnovia.managers.StatsManager;
import com.jalnovia.models.PlayerProfile;
import com.jalnovia.services.LeaderboardService;
import com.jalnovia.services.PlayerService;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Listens for player connection events and manages loading/unloading of player data.
 */
public class PlayerConnectionListener implements Listener {

    private final JalnoVia plugin;
    private final PlayerService playerService;
    private final StatsManager statsManager;
    private final LeaderboardService leaderboardService;
    private final HeartManager heartManager;

    public PlayerConnectionListener(JalnoVia plugin,
                                    PlayerService playerService,
                                    StatsManager statsManager,
                                    LeaderboardService leaderboardService,
                                    HeartManager heartManager) {
        this.plugin = plugin;
        this.playerService = playerService;
        this.statsManager = statsManager;
        this.leaderboardService = leaderboardService;
        this.heartManager = heartManager;
    }

    /**
     * LOWEST priority runs this before handlers at higher priorities, so the username and session
     * start are recorded early in the join.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        String username = player.getName();

        // Cache username for leaderboard
        leaderboardService.cacheUsername(uuid, username);

        // Record join time for playtime tracking
        statsManager.recordJoin(uuid);

        // Load player data asynchronously, then apply on sync thread
        playerService.loadPlayer(uuid, username).thenRun(() -> {
            // Callbacks for non-blocking APIs must be scheduled back to the main thread
            Bukkit.getScheduler().runTask(plugin, () -> {
                // The load is asynchronous, so the player may have disconnected before it
                // finishes; Bukkit.getPlayer returns null for a player who is offline.
                Player onlinePlayer = Bukkit.getPlayer(uuid);
                if (onlinePlayer == null || !onlinePlayer.isOnline()) {
                    return;
                }

                // A missing profile skips all state changes; no hearts or elimination are applied
                // for this join.
                PlayerProfile profile = playerService.getProfile(uuid);
                if (profile == null) {
                    return;
                }

                // Apply hearts or elimination state from persisted data
                if (profile.isEliminated()) {
                    applyEliminationState(onlinePlayer);
                } else {
                    heartManager.setHearts(onlinePlayer, profile.getHearts());
                }
            });
        });
    }

    /**
     * MONITOR priority makes this run after every other handler of the quit event.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // Calculate and record playtime delta
        statsManager.recordQuit(uuid);

        // Unload player data from cache (async)
        playerService.unloadPlayer(uuid).exceptionally(ex -> {
            // The UUID fills the placeholder and the trailing exception is logged with its stack
            // trace. Returning null ends the failed future without rethrowing.
            plugin.getComponentLogger().error("<red>Failed to unload player data for {}</red>", uuid, ex);
            return null;
        });
    }

    /**
     * Applies the spectator treatment whatever elimination mode is configured, unlike the respawn
     * path, which switches on the mode.
     */
    private void applyEliminationState(Player player) {
        AttributeInstance healthAttribute = player.getAttribute(Attribute.MAX_HEALTH);
        if (healthAttribute != null) {
            // The base is lowered to 1.0 (half a heart) before setHealth, because setting health
            // above the current maximum would be rejected.
            healthAttribute.setBaseValue(1.0);
            player.setHealth(1.0);
        }

        player.setGameMode(GameMode.SPECTATOR);
        // Duration -1 makes the night vision last indefinitely; the two false flags hide ambient
        // styling and particles.
        player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, -1, 0, false, false));
    }
}
