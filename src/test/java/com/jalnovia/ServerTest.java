/*
 * Base for the tests: each test gets a fresh temporary folder and starts the StandinServer there
 * with the JalnoVia plug-in. Helpers write the plug-in's yml files before start, build player
 * UUIDs, and read the plug-in's tables over JDBC. Subclasses that return true from mysql switch
 * the run to MariaDB: the tables are dropped and database.yml is written before each test.
 */
package com.jalnovia;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandinServer;

/**
 * Starts the stand-in server with JalnoVia in a temporary folder and reads what it stored.
 */
abstract class ServerTest {

    /**
     * The hooks a plain start() enables.
     */
    static final String[] ALL_HOOKS = {"PlaceholderAPI", "Vault", "LuckPerms"};

    @TempDir
    Path folder;
    StandinServer server;

    StandinServer start(String... hooks) {
        // No arguments means all three hooks; naming some starts the server with only those.
        server = StandinServer.start(folder, hooks.length == 0 ? ALL_HOOKS : hooks);
        return server;
    }

    @AfterEach
    void stopServer() {
        // server is still null when a test fails before start.
        if (server != null) server.stop();
    }

    Path dataFolder() {
        // The plug-in's data folder inside the temporary folder; the SQLite file and yml files
        // live here.
        return folder.resolve("plugins/JalnoVia");
    }

    /** Writes one of the plug-in's yml files before start, in place of the shipped one. */
    void writeFile(String name, String yaml) throws Exception {
        // Before the first start the data folder does not exist yet, so it is created here.
        Files.createDirectories(dataFolder());
        Files.writeString(dataFolder().resolve(name), yaml);
    }

    /** config.yml with these hearts and elimination mode. */
    void config(int start, int max, String mode) throws Exception {
        // For example config(1, 100, "SPECTATOR") starts players at 1 heart, caps them at 100 and
        // uses SPECTATOR as the elimination mode.
        writeFile("config.yml", """
                hearts: {start: %d, min: 1, max: %d, kill-gain: 1, death-loss: 1}
                elimination: {mode: %s, broadcast: "<player> has fallen forever..."}
                economy: {rewards: {kill: 50.0, revival: 100.0}}
                """.formatted(start, max, mode));
    }

    static String uuid(String name) {
        // The name-based UUID of "OfflinePlayer:" plus the name, which is the id the tests query
        // rows by for a joined player.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** Whether the tests run against MariaDB (see .ci/mariadb) instead of SQLite. */
    boolean mysql() {
        return false;
    }

    @BeforeEach
    void useMySql() throws Exception {
        if (!mysql()) return;
        try (Connection conn = connect(); Statement stmt = conn.createStatement()) {
            // The MariaDB database persists between tests, unlike the SQLite file in a fresh
            // folder, so the tables are dropped to start each test empty.
            stmt.execute("DROP TABLE IF EXISTS jalnovia_players, jalnovia_stats, jalnovia_migrations");
        }
        // Written before the subclass's start, so the plug-in reads MYSQL on its first start.
        writeFile("database.yml", """
                type: MYSQL
                mysql: {host: localhost, port: 3306, database: jalnovia_test, username: jalnovia, password: jalnovia, pool-size: 4}
                """);
    }

    Connection connect() throws SQLException {
        // The same database the plug-in uses: the MariaDB test database, or database.db in the
        // data folder.
        return mysql()
                ? DriverManager.getConnection("jdbc:mysql://localhost:3306/jalnovia_test", "jalnovia", "jalnovia")
                : DriverManager.getConnection("jdbc:sqlite:" + dataFolder().resolve("database.db"));
    }

    /** The first column of every row the query returns, as strings. */
    List<String> column(String sql, Object... params) throws SQLException {
        try (Connection conn = connect(); PreparedStatement stmt = conn.prepareStatement(sql)) {
            // JDBC parameters are numbered from 1.
            for (int i = 0; i < params.length; i++) stmt.setObject(i + 1, params[i]);
            List<String> values = new ArrayList<>();
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) values.add(rs.getString(1));
            }
            return values;
        }
    }
}
