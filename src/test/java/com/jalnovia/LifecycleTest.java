package com.jalnovia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class LifecycleTest extends ServerTest {

    /** Job 1: files and schema at start, one migration record each, cache flushed at stop. */
    @Test
    void startWritesFilesMigratesOnceAndStopSavesTheCache() throws Exception {
        start();
        for (String file : List.of("config.yml", "messages.yml", "database.yml", "gui.yml", "recipes.yml", "items.yml")) {
            assertTrue(Files.exists(dataFolder().resolve(file)), file);
        }
        server.join("Ann");
        server.join("Bob");
        server.kill("Ann", "Bob");
        server.stop();

        assertEquals(List.of("11"), column("SELECT hearts FROM jalnovia_players WHERE uuid = ?", uuid("Ann")));
        assertEquals(List.of("1"), column("SELECT kills FROM jalnovia_stats WHERE uuid = ?", uuid("Ann")));
        List<String> migrations = column("SELECT applied_at FROM jalnovia_migrations ORDER BY name");
        assertEquals(2, migrations.size());

        start();
        server.stop();
        assertEquals(migrations, column("SELECT applied_at FROM jalnovia_migrations ORDER BY name"));
    }
}
