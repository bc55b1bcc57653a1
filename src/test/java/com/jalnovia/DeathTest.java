/*
 * Checks what a death does to hearts, stats and the world. A kill moves one heart from victim to
 * killer, any other death costs one, and bypass stops the transfer. The last heart eliminates the
 * player by the configured mode, and respawning reapplies health or the eliminated state. Max
 * health is 2 points per heart, so 20.0 is 10 hearts.
 */
package com.jalnovia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class DeathTest extends ServerTest {

    private double maxHealth(String name) {
        return server.player(name).getAttribute(Attribute.MAX_HEALTH).getBaseValue();
    }

    /**
     * Four space-separated fields: kills, deaths, current streak, best streak.
     */
    private String stats(String name) {
        return server.papi(name, "%jalnovia_kills% %jalnovia_deaths% %jalnovia_streak% %jalnovia_max_streak%");
    }

    /** A heart moves from victim to killer, the stats follow, a skull drops. */
    @Test
    void playerKillMovesAHeartAndDropsTheVictimsSkull() {
        start();
        server.join("Ann");
        server.join("Bob");
        server.kill("Ann", "Bob");

        // Ann goes from 10 to 11 hearts (22.0) and Bob from 10 to 9 (18.0).
        assertEquals(22.0, maxHealth("Ann"));
        assertEquals(18.0, maxHealth("Bob"));
        assertEquals("1 0 1 1", stats("Ann"));
        assertEquals("0 1 0 0", stats("Bob"));
        String world = server.look("Ann");
        assertTrue(world.contains("Skull of Bob"), world);
        assertTrue(world.contains("Killer: Ann"), world);
    }

    /** A death ends the streak but keeps the best one; the killer is capped at max. */
    @Test
    void streakResetsOnDeathAndKillerIsCappedAtMax() throws Exception {
        config(10, 11, "SPECTATOR");
        start();
        server.join("Ann");
        server.join("Bob");
        server.kill("Ann", "Bob");
        server.kill("Ann", "Bob");
        server.kill("Bob", "Ann");

        // Ann would reach 12 after two kills but stays at the cap of 11, then loses one to Bob: 10
        // hearts, 20.0. Her streak drops to 0 while the best stays 2.
        assertEquals(20.0, maxHealth("Ann"));
        assertEquals("2 1 0 2", stats("Ann"));
        // Bob goes 10, 9, 8, then 9 after his kill: 18.0.
        assertEquals(18.0, maxHealth("Bob"));
    }

    /** The jalnovia.bypass permission on the victim or on the killer skips the transfer. */
    @Test
    void bypassOnEitherSideSkipsTheTransfer() {
        start();
        server.join("Ann");
        server.join("Bob");
        server.join("Cid");
        server.perm("Bob", "jalnovia.bypass");
        server.kill("Ann", "Bob");
        // Bob holds bypass as victim in the first kill and as killer in the second, so no hearts
        // change and Cid's death is not even counted.
        server.kill("Bob", "Cid");

        assertEquals(List.of(20.0, 20.0, 20.0), List.of(maxHealth("Ann"), maxHealth("Bob"), maxHealth("Cid")));
        assertEquals("0 0 0 0", stats("Cid"));
    }

    /** A death with no killer costs a heart and drops a skull by the Environment. */
    @Test
    void otherDeathCostsAHeart() {
        start();
        server.join("Ann");
        // No killer here, so only Ann loses a heart: 18.0 and one death.
        server.die("Ann");

        assertEquals(18.0, maxHealth("Ann"));
        assertEquals("0 1 0 0", stats("Ann"));
        assertTrue(server.look("Ann").contains("Killer: Environment"));
    }

    /** The last heart lost eliminates the player the configured way. */
    @ParameterizedTest
    @ValueSource(strings = {"SPECTATOR", "ADVENTURE", "BAN"})
    void eliminationFollowsTheMode(String mode) throws Exception {
        config(1, 100, mode);
        start();
        server.join("Ann");
        Player bob = server.join("Bob");
        server.kill("Ann", "Bob");

        // Ann sees the message, so it reaches players other than the eliminated one.
        assertTrue(server.look("Ann").contains("Bob has fallen forever..."));
        assertEquals("1", server.papi("Ann", "%jalnovia_players_eliminated%"));
        switch (mode) {
            case "SPECTATOR" -> {
                assertEquals(GameMode.SPECTATOR, bob.getGameMode());
                assertTrue(bob.hasPotionEffect(PotionEffectType.NIGHT_VISION));
            }
            case "ADVENTURE" -> {
                assertEquals(GameMode.ADVENTURE, bob.getGameMode());
                assertTrue(bob.isInvulnerable());
            }
            default -> {
                assertTrue(bob.isBanned());
                assertFalse(bob.isOnline());
            }
        }
        // A banned Bob is already offline; in the other modes he quits so his row is written, and
        // in every mode the row shows elimination.
        if (!mode.equals("BAN")) server.quit("Bob");
        assertEquals(List.of("1"), column("SELECT is_eliminated FROM jalnovia_players WHERE uuid = ?", uuid("Bob")));
    }

    /** Respawning restores the elimination state, or max health from the hearts. */
    @Test
    void respawnReappliesStateOrHearts() throws Exception {
        config(2, 100, "SPECTATOR");
        start();
        server.join("Ann");
        server.join("Bob");
        server.kill("Bob", "Ann");
        // Max health is forced to 20.0, so the 2.0 after respawn must come from Ann's one
        // remaining heart.
        server.player("Ann").getAttribute(Attribute.MAX_HEALTH).setBaseValue(20.0);
        server.respawn("Ann");
        assertEquals(2.0, maxHealth("Ann"));

        server.kill("Bob", "Ann");
        // Survival is set by hand, so spectator mode after respawn must come from the stored
        // elimination.
        server.player("Ann").setGameMode(GameMode.SURVIVAL);
        server.respawn("Ann");
        assertEquals(GameMode.SPECTATOR, server.player("Ann").getGameMode());
        assertEquals(1.0, maxHealth("Ann"));
    }
}
