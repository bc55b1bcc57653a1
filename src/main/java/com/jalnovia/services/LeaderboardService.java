/*
 * Serves ranked leaderboards for each LeaderboardType and keeps the last fetched list per type in
 * memory. It answers from that list while the list is under five minutes old and long enough for
 * the request. On a miss, fetchAndCacheLeaderboard picks the repository query for the type,
 * numbers the rows from 1 in the order returned and replaces the stored list. A separate
 * UUID-to-name map remembers names of players seen online, so names can still be shown while a
 * player is absent from PlayerCache.
 */
package com.jalnovia.services;

import com.jalnovia.models.PlayerProfile;
import com.jalnovia.repositories.PlayerRepository;
import com.jalnovia.repositories.StatsRepository;
import com.jalnovia.storage.PlayerCache;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

public class LeaderboardService {

    private final StatsRepository statsRepository;
    private final PlayerRepository playerRepository;
    private final PlayerCache playerCache;

    /**
     * Holds one list per type and each fetch overwrites it, so a shorter fetch replaces a longer
     * one and a later larger request must go back to the repository.
     */
    private final Map<LeaderboardType, CachedLeaderboard> leaderboardCache = new ConcurrentHashMap<>();
    /**
     * Filled by getUsername on online lookups and by cacheUsername; entries persist until
     * uncacheUsername removes them.
     */
    private final Map<UUID, String> usernameCache = new ConcurrentHashMap<>();

    /**
     * 5 * 60 * 1000 = 300000 ms, the age past which isExpired reports true.
     */
    private static final long CACHE_TTL_MS = 5 * 60 * 1000;
    private static final int DEFAULT_LIMIT = 10;

    public LeaderboardService(StatsRepository statsRepository, PlayerRepository playerRepository,
            PlayerCache playerCache) {
        this.statsRepository = statsRepository;
        this.playerRepository = playerRepository;
        this.playerCache = playerCache;
    }

    public CompletableFuture<List<LeaderboardEntry>> getLeaderboard(LeaderboardType type) {
        return getLeaderboard(type, DEFAULT_LIMIT);
    }

    public CompletableFuture<List<LeaderboardEntry>> getLeaderboard(LeaderboardType type, int limit) {
        CachedLeaderboard cached = leaderboardCache.get(type);
        // A hit needs an unexpired list holding at least limit entries. With 10 cached, limit 5
        // returns the first five, while limit 20 refetches; if the source only has 10 rows, every
        // such call goes to the repository.
        if (cached != null && !cached.isExpired() && cached.entries().size() >= limit) {
            // subList returns a view over the cached list rather than a separate copy.
            return CompletableFuture.completedFuture(cached.entries().subList(0,
                Math.min(limit, cached.entries().size())));
        }

        return fetchAndCacheLeaderboard(type, limit);
    }

    public CompletableFuture<Void> refreshAllLeaderboards() {
        List<CompletableFuture<?>> futures = new ArrayList<>();

        for (LeaderboardType type : LeaderboardType.values()) {
            // Each type is queried concurrently at the default size of 10; allOf completes once
            // all finish and completes exceptionally if any one fails.
            futures.add(fetchAndCacheLeaderboard(type, DEFAULT_LIMIT));
        }

        return CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]));
    }

    public String getUsername(UUID uuid) {
        // A loaded profile wins over the remembered name and refreshes it, so a renamed online
        // player is stored under the new name.
        PlayerProfile onlineProfile = playerCache.getProfile(uuid);
        if (onlineProfile != null) {
            String name = onlineProfile.getUsername();
            usernameCache.put(uuid, name);
            return name;
        }

        String cachedName = usernameCache.get(uuid);
        if (cachedName != null) {
            return cachedName;
        }

        // Reached when the player is neither in PlayerCache nor previously recorded here.
        return "Unknown";
    }

    public void cacheUsername(UUID uuid, String username) {
        usernameCache.put(uuid, username);
    }

    public void uncacheUsername(UUID uuid) {
        usernameCache.remove(uuid);
    }

    private CompletableFuture<List<LeaderboardEntry>> fetchAndCacheLeaderboard(LeaderboardType type, int limit) {
        // The switch expression must cover every constant, so adding a LeaderboardType without a
        // branch stops compilation.
        CompletableFuture<LinkedHashMap<UUID, Long>> dbFuture = switch (type) {
            case TOP_HEARTS -> playerRepository.getTopHearts(limit);
            case TOP_KILLS -> statsRepository.getTopKills(limit);
            case TOP_SURVIVORS -> statsRepository.getTopSurvivors(limit);
            case TOP_KILL_STREAK -> statsRepository.getTopKillStreak(limit);
            case TOP_REVIVES -> statsRepository.getTopRevives(limit);
        };

        return dbFuture.thenApply(dataMap -> {
            List<LeaderboardEntry> entries = new ArrayList<>();
            // Ranks follow the map's iteration order, which for a LinkedHashMap is insertion
            // order, so the repository's ordering decides who is rank 1; tied values still get
            // distinct ranks.
            int rank = 1;

            for (var entry : dataMap.entrySet()) {
                entries.add(new LeaderboardEntry(
                    entry.getKey(),
                    entry.getValue(),
                    rank++
                ));
            }

            // Only a successful query updates the cache; if dbFuture fails, the previous entry
            // stays and the failure passes to the caller.
            leaderboardCache.put(type, new CachedLeaderboard(entries, System.currentTimeMillis()));

            return entries;
        });
    }

    public enum LeaderboardType {
        TOP_HEARTS("Hearts"),
        TOP_KILLS("Kills"),
        TOP_KILL_STREAK("Kill Streak"),
        TOP_REVIVES("Revives"),
        TOP_SURVIVORS("Survivors");

        private final String displayName;

        LeaderboardType(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    public record LeaderboardEntry(UUID uuid, long value, int rank) {
    }

    private record CachedLeaderboard(List<LeaderboardEntry> entries, long fetchedAt) {
        public boolean isExpired() {
            // Strictly greater than, so at exactly 300000 ms the list still counts as fresh.
            return System.currentTimeMillis() - fetchedAt > CACHE_TTL_MS;
        }
    }
}
