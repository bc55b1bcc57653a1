/*
 * Moves player data between the repositories and PlayerCache. loadPlayer reads the stored profile
 * and stats, creating defaults for new players, and puts both in the cache, while unloadPlayer
 * writes them back before evicting them. The synchronous getters read only the cache and return
 * null for players not loaded. The async getters fall back to the repositories without caching
 * what they read.
 */
package com.jalnovia.services;

import com.jalnovia.config.Settings;
import com.jalnovia.models.PlayerProfile;
import com.jalnovia.models.PlayerStats;
import com.jalnovia.repositories.PlayerRepository;
import com.jalnovia.repositories.StatsRepository;
import com.jalnovia.storage.PlayerCache;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public class PlayerService {

    private final PlayerRepository playerRepository;
    private final StatsRepository statsRepository;
    private final PlayerCache playerCache;
    private final Settings.HeartSettings heartSettings;

    public PlayerService(PlayerRepository playerRepository, StatsRepository statsRepository,
            PlayerCache playerCache, Settings.HeartSettings heartSettings) {
        this.playerRepository = playerRepository;
        this.statsRepository = statsRepository;
        this.playerCache = playerCache;
        this.heartSettings = heartSettings;
    }

    public CompletableFuture<Void> loadPlayer(UUID uuid, String username) {
        return playerRepository.load(uuid).thenCompose(profileOpt -> {
            PlayerProfile profile;

            if (profileOpt.isPresent()) {
                profile = profileOpt.get();
                // A stored profile takes the username given at load, so a name change since the
                // last save is picked up.
                profile.setUsername(username);
            } else {
                // A player with no stored profile starts with the configured starting hearts, and
                // nothing is written until unload.
                profile = new PlayerProfile(uuid, username, heartSettings.startHearts());
            }

            // The profile is cached before stats are read, so for a short time isLoaded is true
            // while getStats still returns null.
            playerCache.putProfile(uuid, profile);

            // Returning the stats future through thenCompose makes the outer future complete only
            // after both cache entries are filled.
            return statsRepository.load(uuid).thenAccept(statsOpt -> {
                PlayerStats stats;

                if (statsOpt.isPresent()) {
                    stats = statsOpt.get();
                } else {
                    stats = new PlayerStats(uuid);
                }

                playerCache.putStats(uuid, stats);
            });
        });
    }

    public CompletableFuture<Void> unloadPlayer(UUID uuid) {
        PlayerProfile profile = playerCache.getProfile(uuid);
        PlayerStats stats = playerCache.getStats(uuid);

        // The two saves run concurrently, and a missing cache entry is treated as already saved.
        CompletableFuture<Void> profileFuture = profile != null
                ? playerRepository.save(profile)
                : CompletableFuture.completedFuture(null);

        CompletableFuture<Void> statsFuture = stats != null
                ? statsRepository.save(stats)
                : CompletableFuture.completedFuture(null);

        // Eviction runs only if both saves succeed; after a failed save the cached data stays and
        // the returned future completes exceptionally.
        return CompletableFuture.allOf(profileFuture, statsFuture).thenRun(() -> {
            playerCache.remove(uuid);
        });
    }

    public PlayerProfile getProfile(UUID uuid) {
        return playerCache.getProfile(uuid);
    }

    public PlayerStats getStats(UUID uuid) {
        return playerCache.getStats(uuid);
    }

    public CompletableFuture<Optional<PlayerProfile>> getProfileAsync(UUID uuid) {
        PlayerProfile cached = playerCache.getProfile(uuid);
        if (cached != null) {
            return CompletableFuture.completedFuture(Optional.of(cached));
        }
        // The repository result is returned as is and not added to PlayerCache, so repeated calls
        // for an offline player each hit the database.
        return playerRepository.load(uuid);
    }

    public CompletableFuture<Optional<PlayerStats>> getStatsAsync(UUID uuid) {
        PlayerStats cached = playerCache.getStats(uuid);
        if (cached != null) {
            return CompletableFuture.completedFuture(Optional.of(cached));
        }
        return statsRepository.load(uuid);
    }

    public boolean isLoaded(UUID uuid) {
        return playerCache.contains(uuid);
    }
}
