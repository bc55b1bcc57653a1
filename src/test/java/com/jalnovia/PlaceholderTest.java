/*
 * Reads every jalnovia placeholder for a player after one kill and checks that an unknown name
 * stays as written.
 */
package com.jalnovia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PlaceholderTest extends ServerTest {

    /** Every %jalnovia_NAME% placeholder; an unknown name is left alone. */
    @Test
    void placeholdersShowTheCachedProfileAndStats() {
        start();
        server.join("Ann");
        server.join("Bob");
        server.kill("Ann", "Bob");

        // Ann after killing Bob: 11 hearts, not eliminated, name twice, one kill, no deaths,
        // streak and best streak 1, then zeros and an empty playtime.
        assertEquals("11 false Ann Ann 1 0 1 1 0 0 00h 00m 00s 0 %jalnovia_nope%", server.papi("Ann",
                "%jalnovia_hearts% %jalnovia_is_eliminated% %jalnovia_username% %jalnovia_name% %jalnovia_kills% "
                        + "%jalnovia_deaths% %jalnovia_streak% %jalnovia_max_streak% %jalnovia_revives% "
                        + "%jalnovia_players_eliminated% %jalnovia_playtime% %jalnovia_playtime_seconds% %jalnovia_nope%"));
        // Bob as the victim: 9 hearts, no kills, one death.
        assertEquals("9 0 1", server.papi("Bob", "%jalnovia_hearts% %jalnovia_kills% %jalnovia_deaths%"));
    }
}
