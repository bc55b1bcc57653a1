/*
 * Checks what joining and quitting do. New players get starting hearts, returning ones get their
 * stored values, and eliminated ones come back restricted. Quitting saves the player and unloads
 * them.
 */
package com.jalnovia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class ConnectionTest extends ServerTest {

    /** A new player starts with 10 hearts; the row is written only at quit. */
    @Test
    void newPlayerStartsWithTenHearts() throws Exception {
        start();
        Player ann = server.join("Ann");
        assertEquals(20.0, ann.getAttribute(Attribute.MAX_HEALTH).getBaseValue());
        // With no row before quit, the profile exists only in memory while the player is online.
        assertEquals(List.of(), column("SELECT hearts FROM jalnovia_players"));
        server.quit("Ann");
        assertEquals(List.of("10"), column("SELECT hearts FROM jalnovia_players WHERE uuid = ?", uuid("Ann")));
    }

    /** A returning player gets the saved hearts and stats. */
    @Test
    void returningPlayerGetsSavedHeartsAndStats() throws Exception {
        start();
        server.join("Ann");
        server.join("Bob");
        server.kill("Ann", "Bob");
        server.quit("Ann");
        server.stop();

        start();
        Player ann = server.join("Ann");
        // After a full stop and start, 11 hearts (22.0 health) can only come from the database.
        assertEquals(22.0, ann.getAttribute(Attribute.MAX_HEALTH).getBaseValue());
        assertEquals("1", server.papi("Ann", "%jalnovia_kills%"));
    }

    /** An eliminated player joins as a spectator with night vision and max health 1. */
    @Test
    void eliminatedPlayerJoinsAsSpectator() throws Exception {
        // Starting at one heart, Bob is eliminated by a single kill.
        config(1, 100, "SPECTATOR");
        start();
        server.join("Ann");
        server.join("Bob");
        server.kill("Ann", "Bob");
        server.quit("Bob");

        Player bob = server.join("Bob");
        assertEquals(GameMode.SPECTATOR, bob.getGameMode());
        assertTrue(bob.hasPotionEffect(PotionEffectType.NIGHT_VISION));
        // 1.0 rather than 0, though Bob has no hearts left.
        assertEquals(1.0, bob.getAttribute(Attribute.MAX_HEALTH).getBaseValue());
    }

    /** Quitting adds the session to playtime, writes both rows and unloads the player. */
    @Test
    void quitAddsPlaytimeWritesRowsAndUnloads() throws Exception {
        start();
        server.join("Ann");
        // Over a second online, so the saved playtime is at least 1.
        Thread.sleep(1100);
        server.quit("Ann");

        assertEquals(List.of("10"), column("SELECT hearts FROM jalnovia_players WHERE uuid = ?", uuid("Ann")));
        long playtime = Long.parseLong(column("SELECT playtime_seconds FROM jalnovia_stats WHERE uuid = ?", uuid("Ann")).getFirst());
        assertTrue(playtime >= 1, "playtime " + playtime);
        // After unload the hearts placeholder reads 0 rather than the stored 10.
        assertEquals("0", server.papi("Ann", "%jalnovia_hearts%"));
    }
}
