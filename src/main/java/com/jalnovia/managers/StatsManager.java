package com.jalnovia.managers;

import com.jalnovia.JalnoVia;
import com.jalnovia.models.PlayerStats;
import com.jalnovia.repositories.StatsRepository;
import com.jalnovia.storage.PlayerCache;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.text.logger.slf4j.ComponentLogger;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

/**
 * Manages player statistics tracking and persistence.
 */
public class StatsManager {

    private final JalnoVia plugin;
    private final StatsRepository statsRepository;
    private final PlayerCache playerCache;
    private final ComponentLogger logger;
    /**
     * Holds the session start per player. The entry is removed on quit, so a session is counted
     * only once.
     */
    private final Map<UUID, Long> sessionStartTimes = new ConcurrentHashMap<>();
    private BukkitTask autoSaveTask;
    /**
     * Bukkit runs 20 ticks per second, so 6000 ticks is 5 minutes.
     */
    private static final long AUTO_SAVE_INTERVAL_TICKS = 20L * 60 * 5; // 5 minutes

    public StatsManager(JalnoVia plugin, StatsRepository statsRepository, PlayerCache playerCache) {
        this.plugin = plugin;
        this.statsRepository = statsRepository;
        this.playerCache = playerCache;
        this.logger = plugin.getComponentLogger();
    }

    /**
     * Starts the automatic stats persistence task.
     */
    public void startAutoSaveTask() {
        // Cancels any earlier timer first, so restarting never leaves two save loops running.
        if (autoSaveTask != null) {
            autoSaveTask.cancel();
        }

        // The timer runs off the main thread, so the stats objects are read concurrently with
        // gameplay updates.
        autoSaveTask = Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            try {
                saveAllStats();
                logger.debug("<gray>Auto-saved player statistics to database.</gray>");
            } catch (Exception e) {
                logger.error("<red>Failed to auto-save player statistics.</red>", e);
            }
        }, AUTO_SAVE_INTERVAL_TICKS, AUTO_SAVE_INTERVAL_TICKS);

        logger.info("<green>Statistics auto-save task started (Interval: 5 minutes).</green>");
    }

    /**
     * Stops scheduled tasks.
     */
    public void stopTasks() {
        if (autoSaveTask != null) {
            autoSaveTask.cancel();
            autoSaveTask = null;
        }
    }

    /**
     * Records a player joining, starting their playtime session.
     *
     * @param uuid The player's UUID
     */
    public void recordJoin(UUID uuid) {
        sessionStartTimes.put(uuid, System.currentTimeMillis());
    }

    /**
     * Records a player leaving, ending their playtime session and adding to playtime.
     *
     * @param uuid The player's UUID
     */
    public void recordQuit(UUID uuid) {
        // remove, not get, makes a repeated quit a no-op.
        Long joinTime = sessionStartTimes.remove(uuid);
        if (joinTime == null) {
            return;
        }

        long sessionDurationMillis = System.currentTimeMillis() - joinTime;
        // Sub-second remainders are truncated and lost. Example: 59,999 ms counts as 59 s.
        long sessionDurationSeconds = TimeUnit.MILLISECONDS.toSeconds(sessionDurationMillis);

        PlayerStats stats = playerCache.getStats(uuid);
        // Stats may already be unloaded, in which case the session is not counted.
        if (stats != null && sessionDurationSeconds > 0) {
            stats.addPlaytime(sessionDurationSeconds);
        }
    }

    /**
     * Saves all cached player statistics to the database.
     */
    public void saveAllStats() {
        Collection<PlayerStats> allStats = playerCache.getAllStats();
        // With nothing cached, this returns without calling the repository.
        if (allStats.isEmpty()) {
            return;
        }

        // The save is not awaited, so the caller's try/catch never sees async failures; this
        // handler logs them.
        statsRepository.saveAll(allStats).exceptionally(ex -> {
            logger.error("<red>Failed to save all player statistics during flush.</red>", ex);
            return null;
        });
    }

    /**
     * Gets the cached statistics for a player.
     *
     * @param uuid The player's UUID
     * @return The cached stats, or null if not loaded
     */
    public PlayerStats getStats(UUID uuid) {
        return playerCache.getStats(uuid);
    }
}
