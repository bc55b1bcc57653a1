package com.jalnovia.database.migration;

import com.jalnovia.database.DatabaseManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.logger.slf4j.ComponentLogger;

/**
 * Manages database schema migrations at startup.
 * <p>
 * This system ensures that the database schema is always up-to-date by applying
 * any missing migrations in a controlled, transactional, and versioned manner.
 * It maintains a {@code jalnovia_migrations} table to track applied changes
 * and prevent re-execution.
 * <p>
 * Migrations are defined as an ordered list of {@link Migration} records, where
 * each migration has a unique name and the raw SQL string to execute. New
 * migrations should be appended to this list.
 *
 */
public class MigrationManager {

    private final DatabaseManager dbManager;
    private final ComponentLogger logger;

    /**
     * Represents a single, atomic database change.
     *
     * @param name A unique, descriptive name for the migration (e.g., "v1.0.1_add_powerups_column").
     * @param sql  The raw SQL command to apply the migration.
     */
    private record Migration(String name, String sql) {}

    // The list of all migrations, in the order they should be applied.
    // Always append new migrations to the end of this list.
    private static final List<Migration> MIGRATIONS = List.of(
            new Migration(
                    "v1.0.0_create_players_table",
                    """
                    CREATE TABLE IF NOT EXISTS jalnovia_players (
                        uuid VARCHAR(36) PRIMARY KEY,
                        username VARCHAR(16) NOT NULL,
                        hearts INT NOT NULL DEFAULT 10,
                        is_eliminated BOOLEAN NOT NULL DEFAULT FALSE,
                        eliminated_at BIGINT DEFAULT NULL
                    );
                    """
            ),
            new Migration(
                    "v1.0.0_create_stats_table",
                    """
                    CREATE TABLE IF NOT EXISTS jalnovia_stats (
                        uuid VARCHAR(36) PRIMARY KEY,
                        kills INT NOT NULL DEFAULT 0,
                        deaths INT NOT NULL DEFAULT 0,
                        kill_streak INT NOT NULL DEFAULT 0,
                        max_kill_streak INT NOT NULL DEFAULT 0,
                        revives INT NOT NULL DEFAULT 0,
                        playtime_seconds BIGINT NOT NULL DEFAULT 0,
                        players_eliminated INT NOT NULL DEFAULT 0
                    );
                    """
            )
    );

    public MigrationManager(DatabaseManager dbManager) {
        this.dbManager = dbManager;
        this.logger = dbManager.getPlugin().getComponentLogger();
    }

    /**
     * Executes the migration process. This method is idempotent and safe to call on every plugin start.
     * It checks for the existence of the migrations table, queries which migrations have already
     * been applied, and then sequentially applies any new ones inside a transaction.
     */
    public void runMigrations() {
        logger.info("<gray>Checking for database migrations...</gray>");
        // The connection is closed when this block exits, after every migration has been applied
        // or the first failure has propagated.
        try (Connection conn = dbManager.getConnection()) {
            // 1. Ensure the tracking table exists.
            createMigrationTable(conn);

            // 2. Get the names of migrations that have already been run.
            Set<String> appliedMigrations = getAppliedMigrations(conn);
            int appliedCount = 0;

            // 3. Apply any migrations that are not in the 'applied' set.
            for (Migration migration : MIGRATIONS) {
                // Matching is by name only, so renaming an already applied migration makes it run
                // again and changing its SQL never re-runs it.
                if (!appliedMigrations.contains(migration.name())) {
                    // Migrations run one at a time in list order; a failure stops the loop, so
                    // later ones stay unapplied until the next start.
                    applyMigration(conn, migration);
                    appliedCount++;
                }
            }

            if (appliedCount > 0) {
                logger.info("<green>Successfully applied {} database migration(s).</green>", appliedCount);
            } else {
                logger.debug("<gray>Database schema is up to date.</gray>");
            }
        } catch (SQLException e) {
            logger.error("<red>Fatal error while running database migrations!</red>", e);
            // Wrapped as unchecked so the caller cannot go on with a half-migrated schema without
            // handling it.
            throw new RuntimeException("Migration failed", e);
        }
    }

    /**
     * Creates the table designed to track applied migrations if it doesn't already exist.
     *
     * @param conn The active database connection.
     * @throws SQLException if the table cannot be created.
     */
    private void createMigrationTable(Connection conn) throws SQLException {
        // The name is the primary key, so recording the same migration twice fails the insert and
        // rolls back that migration.
        String sql = """
                CREATE TABLE IF NOT EXISTS jalnovia_migrations (
                    name VARCHAR(255) PRIMARY KEY,
                    applied_at BIGINT NOT NULL
                );
                """;
        try (Statement stmt = conn.createStatement()) {
            stmt.execute(sql);
        }
    }

    /**
     * Queries the database for the names of all previously applied migrations.
     *
     * @param conn The active database connection.
     * @return A {@link Set} of strings containing the names of applied migrations.
     * @throws SQLException if the query fails.
     */
    private Set<String> getAppliedMigrations(Connection conn) throws SQLException {
        // An empty set on a fresh database means every migration in the list is applied.
        Set<String> applied = new HashSet<>();
        String sql = "SELECT name FROM jalnovia_migrations;";
        try (Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery(sql)) {
            while (rs.next()) {
                applied.add(rs.getString("name"));
            }
        }
        return applied;
    }

    /**
     * Applies a single migration within a transaction and records its success.
     * If any part of the migration fails, the entire transaction is rolled back,
     * ensuring the database is not left in a half-migrated state.
     *
     * @param conn      The active database connection.
     * @param migration The migration to apply.
     * @throws SQLException if any database operation fails.
     */
    private void applyMigration(Connection conn, Migration migration) throws SQLException {
        logger.debug("<gray>Applying migration: {}</gray>", migration.name());
        // Saved so a pooled connection goes back with the auto-commit mode it had before.
        boolean originalAutoCommit = conn.getAutoCommit();
        try {
            conn.setAutoCommit(false); // Start transaction

            // Execute the migration's SQL
            try (Statement stmt = conn.createStatement()) {
                // Note: This simple approach assumes the SQL is one command.
                stmt.execute(migration.sql());
            }

            // Record the successful application of the migration
            String insertSql = "INSERT INTO jalnovia_migrations (name, applied_at) VALUES (?, ?);";
            // The record is written in the same transaction as the change, so the change and its
            // record commit or roll back together.
            try (PreparedStatement pstmt = conn.prepareStatement(insertSql)) {
                pstmt.setString(1, migration.name());
                // Stored as epoch milliseconds, matching the BIGINT column.
                pstmt.setLong(2, System.currentTimeMillis());
                pstmt.executeUpdate();
            }

            conn.commit(); // Commit the transaction
        } catch (SQLException e) {
            // On databases where DDL commits implicitly, the schema change may already be
            // committed when this runs; the tracking row is still rolled back, so the migration is
            // retried next start.
            conn.rollback(); // Roll back on failure
            logger.error("<red>Failed to apply migration '{}'. Rolled back changes.</red>", migration.name(), e);
            throw e; // Re-throw to be caught by the outer method
        } finally {
            // Runs on success and failure alike.
            conn.setAutoCommit(originalAutoCommit); // Restore original connection state
        }
    }
}
