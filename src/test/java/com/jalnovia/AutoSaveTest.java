/*
 * Checks that cached kills are written by the auto-save on the 6000th tick while both players stay
 * online.
 */
package com.jalnovia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class AutoSaveTest extends ServerTest {

    /** Cached stats reach the database every 6000 ticks, with nobody quitting. */
    @Test
    void statsAreSavedEvery6000Ticks() throws Exception {
        start();
        server.join("Ann");
        server.join("Bob");
        server.kill("Ann", "Bob");

        // One tick short, the stats table is still empty.
        server.waitTicks(5999);
        assertEquals(List.of(), column("SELECT kills FROM jalnovia_stats"));
        server.waitTicks(1);
        assertEquals(List.of("1"), column("SELECT kills FROM jalnovia_stats WHERE uuid = ?", uuid("Ann")));
    }
}
