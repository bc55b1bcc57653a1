/*
 * Maps jalnovia_players rows to PlayerProfile objects and back, and each call returns a
 * CompletableFuture from DatabaseManager's async query or update methods. The constructor fixes
 * the load and leaderboard SQL, then picks the upsert by database type: MySQL gets ON DUPLICATE
 * KEY UPDATE, and any other type gets ON CONFLICT(uuid). Through that upsert, save either inserts
 * a new player or overwrites every column of an existing one. saveAll starts one save per profile
 * and returns a future that completes once they all finish.
 */
package com.jalnovia.repositories;

import com.jalnovia.config.Settings;
import com.jalnovia.database.DatabaseManager;
import com.jalnovia.models.PlayerProfile;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Reads and writes jalnovia_players through async database calls; the upsert text is chosen once
 * per dialect.
 */
public class PlayerRepository {
    
    private final DatabaseManager dbManager;
    private final String LOAD_SQL;
    private final String SAVE_SQL;
    private final String TOP_HEARTS_SQL;

    public PlayerRepository(DatabaseManager dbManager, Settings.DatabaseSettings dbSettings) {
        this.dbManager = dbManager;

        LOAD_SQL = """
            SELECT username, hearts, is_eliminated, eliminated_at
            FROM jalnovia_players
            WHERE uuid = ?;
            """;
        
        // The single placeholder is bound to the limit argument of getTopHearts.
        TOP_HEARTS_SQL = "SELECT uuid, hearts FROM jalnovia_players ORDER BY hearts DESC LIMIT ?;";
        
        if (dbSettings.type() == Settings.DatabaseSettings.DatabaseType.MYSQL) {
            SAVE_SQL = """
                INSERT INTO jalnovia_players (uuid, username, hearts, is_eliminated, eliminated_at)
                VALUES (?, ?, ?, ?, ?)
                ON DUPLICATE KEY UPDATE
                username = VALUES(username),
                hearts = VALUES(hearts),
                is_eliminated = VALUES(is_eliminated),
                eliminated_at = VALUES(eliminated_at);
                """;
        } else {
            SAVE_SQL = """
                INSERT INTO jalnovia_players (uuid, username, hearts, is_eliminated, eliminated_at)
                VALUES (?, ?, ?, ?, ?)
                ON CONFLICT(uuid) DO UPDATE SET
                username = excluded.username,
                hearts = excluded.hearts,
                is_eliminated = excluded.is_eliminated,
                eliminated_at = excluded.eliminated_at;
                """;
        }
    }

    /**
     * Binds the UUID as its string form and reads only the first row. A missing row gives an empty
     * Optional rather than an error. Any exception while reading columns is rethrown wrapped in a
     * RuntimeException.
     */
    public CompletableFuture<Optional<PlayerProfile>> load(UUID uuid) {
        return dbManager.queryAsync(LOAD_SQL, rs -> {
            try {
                if (rs.next()) {
                    String username = rs.getString("username");
                    int hearts = rs.getInt("hearts");
                    boolean isEliminated = rs.getBoolean("is_eliminated");
                    // JDBC getLong returns 0 when eliminated_at is SQL NULL, so a player never
                    // eliminated loads with 0 here.
                    long eliminatedAt = rs.getLong("eliminated_at");

                    return Optional.of(new PlayerProfile(uuid, username, hearts, isEliminated, eliminatedAt));
                }
                return Optional.empty();
            } catch (Exception e) {
                throw new RuntimeException("Failed to map PlayerProfile from ResultSet", e);
            }
        }, uuid.toString());
    }

    /**
     * The arguments follow the VALUES column order: uuid, username, hearts, is_eliminated,
     * eliminated_at. The affected-row count is discarded, so callers only learn completion or
     * failure.
     */
    public CompletableFuture<Void> save(PlayerProfile profile) {
        return dbManager.updateAsync(SAVE_SQL,
                profile.getUuid().toString(),
                profile.getUsername(),
                profile.getHearts(),
                profile.isEliminated(),
                profile.getEliminatedAt()
        ).thenApply(rowsAffected -> null);
    }

    /**
     * Null or empty input completes at once without touching the database. The saves run
     * independently, so if one fails the others still write, and the combined future completes
     * exceptionally once all have finished.
     */
    public CompletableFuture<Void> saveAll(Collection<PlayerProfile> profiles) {
        if (profiles == null || profiles.isEmpty()) {
            return CompletableFuture.completedFuture(null);
        }
        
        CompletableFuture<?>[] futures = profiles.stream()
                .map(this::save)
                .toArray(CompletableFuture[]::new);
                
        return CompletableFuture.allOf(futures);
    }

    /**
     * Rows arrive sorted by hearts in descending order, and LinkedHashMap keeps that order. For
     * example, limit 3 yields at most three entries, with the highest first.
     */
    public CompletableFuture<LinkedHashMap<UUID, Long>> getTopHearts(int limit) {
        return dbManager.queryAsync(TOP_HEARTS_SQL, rs -> {
            LinkedHashMap<UUID, Long> leaderboard = new LinkedHashMap<>();
            try {
                while (rs.next()) {
                    UUID uuid = UUID.fromString(rs.getString("uuid"));
                    long hearts = rs.getLong("hearts");
                    leaderboard.put(uuid, hearts);
                }
                return leaderboard;
            } catch (Exception e) {
                throw new RuntimeException("Failed to map top hearts data from ResultSet", e);
            }
        }, limit);
    }
}
