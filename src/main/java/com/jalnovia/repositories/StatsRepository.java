/*
 * Moves PlayerStats counters between memory and jalnovia_stats and serves four leaderboards; each
 * call returns a CompletableFuture from DatabaseManager. The constructor builds every statement
 * once. load reads one row by UUID string, and save upserts all seven counters, using ON DUPLICATE
 * KEY UPDATE for MySQL and ON CONFLICT(uuid) for other types. Each leaderboard query sorts one
 * column in descending order under a bound LIMIT. The four public getTop methods hand a statement
 * and its value column to fetchLeaderboard, which turns the rows into an ordered map from UUID to
 * long.
 */
package com.jalnovia.repositories;

import com.jalnovia.config.Settings;
import com.jalnovia.database.DatabaseManager;
import com.jalnovia.models.PlayerStats;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Reads and writes jalnovia_stats asynchronously, with dialect-specific upserts and leaderboard
 * queries.
 */
public class StatsRepository {
    
    private final DatabaseManager dbManager;
    private final String LOAD_SQL;
    private final String SAVE_SQL;
    
    private final String TOP_KILLS_SQL;
    private final String TOP_STREAK_SQL;
    private final String TOP_REVIVES_SQL;
    private final String TOP_SURVIVORS_SQL;

    public StatsRepository(DatabaseManager dbManager, Settings.DatabaseSettings dbSettings) {
        this.dbManager = dbManager;

        LOAD_SQL = """
            SELECT kills, deaths, kill_streak, max_kill_streak, revives, playtime_seconds, players_eliminated
            FROM jalnovia_stats
            WHERE uuid = ?;
            """;
        
        // Both forms overwrite every stat column when the UUID already exists. ON CONFLICT(uuid)
        // needs uuid to carry a unique or primary-key constraint for the upsert to apply.
        if (dbSettings.type() == Settings.DatabaseSettings.DatabaseType.MYSQL) {
            SAVE_SQL = """
                INSERT INTO jalnovia_stats (uuid, kills, deaths, kill_streak, max_kill_streak, revives, playtime_seconds, players_eliminated)
                VALUES (?, ?, ?, ?, ?, ?, ?, ?)
                ON DUPLICATE KEY UPDATE
                kills = VALUES(kills), deaths = VALUES(deaths), kill_streak = VALUES(kill_streak),
                max_kill_streak = VALUES(max_kill_streak), revives = VALUES(revives),
                playtime_seconds = VALUES(playtime_seconds), players_eliminated = VALUES(players_eliminated);
                """;
        } else {
            SAVE_SQL = """
                INSERT INTO jalnovia_stats (uuid, kills, deaths, kill_streak, max_kill_streak, revives, playtime_seconds, players_eliminated)
                VALUES (?, ?, ?, ?, ?, ?, ?, ?)
                ON CONFLICT(uuid) DO UPDATE SET
                kills = excluded.kills, deaths = excluded.deaths, kill_streak = excluded.kill_streak,
                max_kill_streak = excluded.max_kill_streak, revives = excluded.revives,
                playtime_seconds = excluded.playtime_seconds, players_eliminated = excluded.players_eliminated;
                """;
        }

        // Rows with equal values have no secondary sort, so tied players may come back in any
        // order between calls.
        TOP_KILLS_SQL = "SELECT uuid, kills FROM jalnovia_stats ORDER BY kills DESC LIMIT ?;";
        TOP_STREAK_SQL = "SELECT uuid, max_kill_streak FROM jalnovia_stats ORDER BY max_kill_streak DESC LIMIT ?;";
        TOP_REVIVES_SQL = "SELECT uuid, revives FROM jalnovia_stats ORDER BY revives DESC LIMIT ?;";
        
        // Only players not eliminated in jalnovia_players are listed; stats rows with no player
        // row are left out by the inner join.
        TOP_SURVIVORS_SQL = """
            SELECT s.uuid, s.playtime_seconds
            FROM jalnovia_stats s
            JOIN jalnovia_players p ON s.uuid = p.uuid
            WHERE p.is_eliminated = FALSE
            ORDER BY s.playtime_seconds DESC LIMIT ?;
            """;
    }

    /**
     * Columns are passed in the order of PlayerStats' full constructor. The current kill_streak is
     * restored as stored rather than reset. A missing row gives an empty Optional, and mapping
     * errors are wrapped in a RuntimeException.
     */
    public CompletableFuture<Optional<PlayerStats>> load(UUID uuid) {
        return dbManager.queryAsync(LOAD_SQL, rs -> {
            try {
                if (rs.next()) {
                    int kills = rs.getInt("kills");
                    int deaths = rs.getInt("deaths");
                    int killStreak = rs.getInt("kill_streak");
                    int maxKillStreak = rs.getInt("max_kill_streak");
                    int revives = rs.getInt("revives");
                    long playtimeSeconds = rs.getLong("playtime_seconds");
                    int playersEliminated = rs.getInt("players_eliminated");

                    return Optional.of(new PlayerStats(uuid, kills, deaths, killStreak, maxKillStreak, revives, playtimeSeconds, playersEliminated));
                }
                return Optional.empty();
            } catch (Exception e) {
                throw new RuntimeException("Failed to map PlayerStats from ResultSet", e);
            }
        }, uuid.toString());
    }

    /**
     * The eight arguments follow the INSERT column list one to one, so a change to either list
     * needs the matching change to the other. The row count is dropped.
     */
    public CompletableFuture<Void> save(PlayerStats stats) {
        return dbManager.updateAsync(SAVE_SQL,
                stats.getUuid().toString(),
                stats.getKills(),
                stats.getDeaths(),
                stats.getKillStreak(),
                stats.getMaxKillStreak(),
                stats.getRevives(),
                stats.getPlaytimeSeconds(),
                stats.getPlayersEliminated()
        ).thenApply(rowsAffected -> null);
    }

    /**
     * Null or empty input completes immediately. Each PlayerStats gets its own save. If any save
     * fails, the returned future completes exceptionally after all of them finish, while the
     * successful writes remain.
     */
    public CompletableFuture<Void> saveAll(Collection<PlayerStats> stats) {
        if (stats == null || stats.isEmpty()) {
            return CompletableFuture.completedFuture(null);
        }

        CompletableFuture<?>[] futures = stats.stream()
                .map(this::save)
                .toArray(CompletableFuture[]::new);

        return CompletableFuture.allOf(futures);
    }

    public CompletableFuture<LinkedHashMap<UUID, Long>> getTopKills(int limit) {
        return fetchLeaderboard(TOP_KILLS_SQL, "kills", limit);
    }

    public CompletableFuture<LinkedHashMap<UUID, Long>> getTopKillStreak(int limit) {
        return fetchLeaderboard(TOP_STREAK_SQL, "max_kill_streak", limit);
    }

    public CompletableFuture<LinkedHashMap<UUID, Long>> getTopRevives(int limit) {
        return fetchLeaderboard(TOP_REVIVES_SQL, "revives", limit);
    }

    public CompletableFuture<LinkedHashMap<UUID, Long>> getTopSurvivors(int limit) {
        return fetchLeaderboard(TOP_SURVIVORS_SQL, "playtime_seconds", limit);
    }

    /**
     * valueColumn must name a column that sql selects, because each row is read by that name.
     * Every uuid value must be text that UUID.fromString accepts; otherwise mapping stops with a
     * RuntimeException. Example: getTopKills(10) reads "kills" from up to ten rows, highest first,
     * and the LinkedHashMap keeps that order.
     */
    private CompletableFuture<LinkedHashMap<UUID, Long>> fetchLeaderboard(String sql, String valueColumn, int limit) {
        return dbManager.queryAsync(sql, rs -> {
            LinkedHashMap<UUID, Long> leaderboard = new LinkedHashMap<>();
            try {
                while (rs.next()) {
                    UUID uuid = UUID.fromString(rs.getString("uuid"));
                    // int counters are widened to long so that playtime and the integer boards can
                    // share one map type.
                    long value = rs.getLong(valueColumn);
                    leaderboard.put(uuid, value);
                }
                return leaderboard;
            } catch (Exception e) {
                throw new RuntimeException("Failed to map leaderboard data from ResultSet", e);
            }
        }, limit);
    }
}
