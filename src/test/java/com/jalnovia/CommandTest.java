/*
 * Drives /jalnovia end to end on a test server. It covers the menus and their clicks, the hearts
 * and stats views for online, offline and unknown names, revival with its cooldown, and reload.
 * Each test sets up hearts and stats through kills, then checks what players see through
 * assertSees.
 */
package com.jalnovia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.ref.WeakReference;

import org.bukkit.GameMode;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

class CommandTest extends ServerTest {

    /**
     * Passes only if every given text appears somewhere in the player's current view; on failure
     * the message shows the whole view.
     */
    void assertSees(String name, String... texts) {
        String seen = server.look(name);
        for (String text : texts) assertTrue(seen.contains(text), text + " not in:\n" + seen);
    }

    /** The menus lead to each other, show stats, cancel every click and drag, and are let go. */
    @Test
    void menusNavigateAndCancelEveryClick() throws Exception {
        start();
        server.join("Ann");
        server.join("Bob");
        server.kill("Ann", "Bob");
        server.quit("Ann");
        server.quit("Bob");
        server.join("Cid");

        server.cmd("Cid", "jalnovia");
        assertSees("Cid", "JalnoVia", "Leaderboards", "Your Statistics");
        // Held weakly so the end of the test can check that nothing keeps the closed main menu
        // alive.
        WeakReference<Inventory> mainMenu = new WeakReference<>(server.player("Cid").getOpenInventory().getTopInventory());
        // Each click and drag is asserted true, as the description above requires every one to be
        // cancelled.
        assertTrue(server.click("Cid", 27));
        assertTrue(server.click("Cid", 11));
        assertSees("Cid", "Select Leaderboard", "Top Kills");
        assertTrue(server.click("Cid", 11));
        assertSees("Cid", "Leaderboards - Kills", "#1 Ann", "Kills: 1");
        assertTrue(server.drag("Cid", 20));
        assertTrue(server.click("Cid", 10));
        assertSees("Cid", "Kills: 1 | Deaths: 0");
        assertTrue(server.click("Cid", 49));
        assertSees("Cid", "Select Leaderboard");
        assertTrue(server.click("Cid", 22));
        assertTrue(server.click("Cid", 15));
        // Zero kills and deaths can only be Cid's figures: Ann has a kill and Bob a death.
        assertSees("Cid", "Kills: 0 | Deaths: 0");
        // Garbage collection is only requested, so the test retries up to 50 times with 20 ms
        // pauses, about one second, before failing.
        for (int i = 0; i < 50 && mainMenu.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(mainMenu.get());
    }

    /** Hearts and stats of oneself, of an offline player, and of a name never seen. */
    @Test
    void heartsAndStatsViews() {
        start();
        server.join("Ann");
        server.join("Bob");
        server.kill("Ann", "Bob");
        server.quit("Bob");

        server.cmd("Ann", "jalnovia hearts");
        // Bob is offline here, so this goes through the asynchronous lookup; his 9 hearts are 10
        // less the one Ann took.
        server.cmd("Ann", "jalnovia hearts Bob");
        server.cmd("Ann", "jalnovia stats Bob");
        server.cmd("Ann", "jalnovia stats Zed");
        assertSees("Ann", "[JalnoVia] You currently have 11 ❤.", "You currently have 9 ❤.",
                "[JalnoVia] Kills: 0 | Deaths: 1", "[JalnoVia] Player not found or never played before.");
    }

    /** Revival, its cooldown, and the targets it refuses. */
    @Test
    void reviveRestoresTheTargetOncePerCooldown() throws Exception {
        // With death-loss 10, one kill takes all 10 starting hearts and eliminates the victim.
        writeFile("config.yml", "hearts: {death-loss: 10}");
        start();
        server.join("Ann");
        Player bob = server.join("Bob");
        server.join("Cid");
        server.kill("Ann", "Bob");
        server.kill("Ann", "Cid");

        server.cmd("Ann", "jalnovia revive Bob");
        assertEquals(GameMode.SURVIVAL, bob.getGameMode());
        // 20.0 health is 10 hearts of 2 points each, which the revival gives back.
        assertEquals(20.0, bob.getAttribute(Attribute.MAX_HEALTH).getBaseValue());
        assertEquals("1", server.papi("Ann", "%jalnovia_revives%"));
        assertSees("Bob", "Bob has been revived!");

        server.cmd("Ann", "jalnovia revive Cid");
        assertSees("Ann", "You must wait 300s before doing this again.");
        // Cid, although eliminated, may still use revive; Bob is alive again and Zed is not
        // online, which gives the two refusals.
        server.cmd("Cid", "jalnovia revive Bob");
        server.cmd("Cid", "jalnovia revive Zed");
        assertSees("Cid", "This player is not eliminated.", "Player not found or never played before.");
    }

    /** Reload needs jalnovia.admin and rebuilds the items from the files. */
    @Test
    void reloadNeedsPermissionAndRereadsTheFiles() throws Exception {
        start();
        server.join("Ann");
        server.cmd("Ann", "jalnovia reload");
        assertSees("Ann", "You do not have permission to do this.");

        writeFile("items.yml", "heart-crystal: {display-name: Red Crystal}");
        server.perm("Ann", "jalnovia.admin");
        server.cmd("Ann", "jalnovia reload");
        assertSees("Ann", "Configuration reloaded successfully.");
        // The crafted item carries the name from the rewritten items.yml only if reload rebuilt
        // the items.
        for (int i = 0; i < 4; i++) server.give("Ann", "ECHO_SHARD", "jalnovia:custom_item_id=soul_fragment");
        assertEquals("Red Crystal", RecipeTest.name(server.craft("Ann", "0", "1", "-", "2", "3", "-", "-", "-", "-")));
    }
}
