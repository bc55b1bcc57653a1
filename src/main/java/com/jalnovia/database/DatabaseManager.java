/*
 * Picks a MySQL or SQLite connector from the database settings, opens it and runs schema
 * migrations. It then serves asynchronous queries and updates on its own fixed thread pool. Calls
 * must follow the order initialize, then any queryAsync, updateAsync or getConnection calls, then
 * close, which drains the pool before closing the connector. Each async call takes its own
 * connection, binds parameters by position and closes everything when done.
 */
package com.jalnovia.database;

import com.jalnovia.JalnoVia;
import com.jalnovia.config.Settings;
import com.jalnovia.database.migration.MigrationManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import net.kyori.adventure.text.logger.slf4j.ComponentLogger;

/**
 * Handles database connections and provides a unified interface
 * for both SQLite and MySQL databases.
 */
public class DatabaseManager {

    private final JalnoVia plugin;
    private final Settings.DatabaseSettings settings;
    private final ComponentLogger logger;
    private final ExecutorService executorService;

    private DatabaseConnector connector;

    public DatabaseManager(JalnoVia plugin, Settings.DatabaseSettings settings) {
        this.plugin = plugin;
        this.settings = settings;
        this.logger = plugin.getComponentLogger();
        // The pool size comes from mysql.pool-size even for SQLite; a value of zero or less makes
        // newFixedThreadPool throw IllegalArgumentException during construction.
        this.executorService = Executors.newFixedThreadPool(
                settings.poolSize(),
                r -> {
                    Thread t = new Thread(r, "JalnoVia-DB-Pool");
                    // Daemon threads do not keep the JVM alive by themselves.
                    t.setDaemon(true);
                    return t;
                }
        );
    }

    public void initialize() {
        logger.info("<gray>Connecting to database...</gray>");

        try {
            // Any type other than MYSQL, including the SQLITE fallback from parsing, selects the
            // SQLite connector.
            if (settings.type() == Settings.DatabaseSettings.DatabaseType.MYSQL) {
                connector = new MySQLConnector(plugin, settings);
                logger.info("<gray>Using MySQL database.</gray>");
            } else {
                connector = new SQLiteConnector(plugin, settings);
                logger.info("<gray>Using SQLite database.</gray>");
            }

            connector.initialize();
            logger.info("<green>Successfully connected to the database!</green>");

            // Run migrations
            MigrationManager migrationManager = new MigrationManager(this);
            // Migrations run after connector.initialize, once getConnection can succeed.
            migrationManager.runMigrations();

        } catch (Exception e) {
            logger.error("<red>Failed to initialize database connection!</red>", e);
            // Any failure, whether from connecting or migrating, is logged and rethrown unchecked,
            // so initialize never returns normally without a working connector.
            throw new RuntimeException("Database initialization failed", e);
        }
    }

    public void close() {
        logger.info("<gray>Closing database connections...</gray>");
        // shutdown stops new tasks; queued ones are awaited so they run before the connector below
        // is closed.
        executorService.shutdown();
        try {
            executorService.awaitTermination(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        // connector stays null if initialize was never called or failed before assigning it.
        if (connector != null) {
            connector.close();
        }

        logger.info("<green>Database connections closed safely.</green>");
    }

    public Connection getConnection() throws SQLException {
        // Throws a NullPointerException if called before initialize has assigned a connector.
        return connector.getConnection();
    }

    /**
     * Execute a query asynchronously
     */
    public <T> CompletableFuture<T> queryAsync(String sql, Function<ResultSet, T> mapper, Object... params) {
        return CompletableFuture.supplyAsync(() -> {
            try (Connection conn = getConnection();
                 PreparedStatement stmt = conn.prepareStatement(sql)) {

                setParameters(stmt, params);

                // The mapper runs while the ResultSet is still open and must read every row it
                // needs before returning, since the result set, statement and connection are
                // closed right after.
                try (ResultSet rs = stmt.executeQuery()) {
                    return mapper.apply(rs);
                }
            } catch (SQLException e) {
                logger.error("<red>Database query failed: {}</red>", sql, e);
                // Rethrowing completes the future exceptionally, and callers see it as a
                // CompletionException; exceptions thrown by the mapper are not caught here and
                // fail the future the same way.
                throw new RuntimeException(e);
            }
        }, executorService);
    }

    /**
     * Execute an update asynchronously
     */
    public CompletableFuture<Integer> updateAsync(String sql, Object... params) {
        return CompletableFuture.supplyAsync(() -> {
            try (Connection conn = getConnection();
                 PreparedStatement stmt = conn.prepareStatement(sql)) {

                setParameters(stmt, params);
                return stmt.executeUpdate();

            } catch (SQLException e) {
                logger.error("<red>Database update failed: {}</red>", sql, e);
                throw new RuntimeException(e);
            }
        }, executorService);
    }

    private void setParameters(PreparedStatement stmt, Object... params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            // JDBC parameter indexes start at 1, so params ("abc", 5) bind "abc" to index 1 and 5
            // to index 2; an empty array binds nothing.
            stmt.setObject(i + 1, params[i]);
        }
    }

    public JalnoVia getPlugin() {
        return plugin;
    }

    /**
     * Interface for database connectors (SQLite/MySQL)
     */
    public interface DatabaseConnector {
        void initialize() throws SQLException;

        Connection getConnection() throws SQLException;

        void close();
    }
}
