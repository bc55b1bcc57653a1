/*
 * Runs the plug-in through start and stop against the database and reads the tables directly. It
 * checks that start writes the default yml files, that one kill reaches the tables once stop
 * flushes the cache, and that a second start applies no migration again. A separate test checks
 * that closing the database finishes the saves still queued.
 */
package com.jalnovia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnovia.config.Settings;
import com.jalnovia.database.DatabaseManager;
import com.jalnovia.models.PlayerProfile;
import com.jalnovia.repositories.PlayerRepository;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class LifecycleTest extends ServerTest {

    /** Files and schema at start, one migration record each, cache flushed at stop. */
    @Test
    void startWritesFilesMigratesOnceAndStopSavesTheCache() throws Exception {
        start();
        for (String file : List.of("config.yml", "messages.yml", "database.yml", "gui.yml", "recipes.yml", "items.yml")) {
            assertTrue(Files.exists(dataFolder().resolve(file)), file);
        }
        server.join("Ann");
        server.join("Bob");
        // Ann kills Bob while both are cached; nothing here saves them before stop.
        server.kill("Ann", "Bob");
        server.stop();

        // Ann's 11 hearts and 1 kill are read after stop, so they prove the cache was written out
        // when the plug-in stopped.
        assertEquals(List.of("11"), column("SELECT hearts FROM jalnovia_players WHERE uuid = ?", uuid("Ann")));
        assertEquals(List.of("1"), column("SELECT kills FROM jalnovia_stats WHERE uuid = ?", uuid("Ann")));
        // The applied_at values are kept so the restart below can be compared against them; two
        // rows mean two migration records.
        List<String> migrations = column("SELECT applied_at FROM jalnovia_migrations ORDER BY name");
        assertEquals(2, migrations.size());

        start();
        server.stop();
        // Equal timestamps after a second start show that no record was written again or
        // rewritten.
        assertEquals(migrations, column("SELECT applied_at FROM jalnovia_migrations ORDER BY name"));
    }

    /** Saves still queued when the database closes are written before the pool shuts. */
    @Test
    void closeWaitsForQueuedWrites() throws Exception {
        start();
        JalnoVia plugin = (JalnoVia) server.plugin();
        Settings.DatabaseSettings settings = plugin.getConfigManager().getDatabaseSettings();
        // A second DatabaseManager on the plug-in's own database settings, apart from the
        // plug-in's own, so closing it does not stop the plug-in.
        DatabaseManager database = new DatabaseManager(plugin, settings);
        database.initialize();
        PlayerRepository players = new PlayerRepository(database, settings);
        // Each save uses a fresh random UUID, so the 200 rows cannot replace one another.
        for (int i = 0; i < 200; i++) players.save(new PlayerProfile(UUID.randomUUID(), "P" + i, 10));
        database.close();
        // The count is read right after close, so all 200 must already be written when close
        // returns.
        assertEquals(List.of("200"), column("SELECT COUNT(*) FROM jalnovia_players"));
    }
}
