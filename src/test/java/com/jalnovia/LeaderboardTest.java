package com.jalnovia;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LeaderboardTest extends ServerTest {

    /** Opens the leaderboard at that category slot for the viewer and returns what they see. */
    String leaderboard(String viewer, int categorySlot) {
        server.cmd(viewer, "jalnovia");
        // Slot 11 of the main menu opens the leaderboard categories; there 10, 11 and 15 are
        // hearts, kills and survivors.
        server.click(viewer, 11);
        server.click(viewer, categorySlot);
        return server.look(viewer);
    }

    /** Leaderboards rank the stored rows from 1, and survivors leave out the eliminated. */
    @Test
    void leaderboardsRankStoredRows() throws Exception {
        // Everyone starts at one heart, so Bob's death eliminates him and Ann's kill raises her to
        // two.
        config(1, 100, "SPECTATOR");
        start();
        server.join("Ann");
        server.join("Bob");
        server.join("Cid");
        server.kill("Ann", "Bob");
        // Quitting stores Ann's and Bob's rows, which the leaderboards rank.
        server.quit("Ann");
        server.quit("Bob");

        String kills = leaderboard("Cid", 11);
        assertTrue(kills.contains("#1 Ann"), kills);
        assertTrue(kills.contains("Kills: 1"), kills);
        String hearts = leaderboard("Cid", 10);
        assertTrue(hearts.contains("#1 Ann") && hearts.contains("Hearts: 2"), hearts);
        String survivors = leaderboard("Cid", 15);
        assertTrue(survivors.contains("#1 Ann"), survivors);
        assertFalse(survivors.contains("#2 "), survivors);
    }
}
