/*
 * Checks the optional hooks: LuckPerms prefixes that follow a player's hearts, Vault rewards for
 * kills and revivals, and kills when only PlaceholderAPI is present.
 */
package com.jalnovia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bukkit.attribute.Attribute;
import org.junit.jupiter.api.Test;

class HooksTest extends ServerTest {

    List<String> nodes(String name) {
        return server.luckPerms().describe(server.player(name).getUniqueId());
    }

    /** The prefix of the highest tier reached, for 60 minutes; none below 10 hearts. */
    @Test
    void luckPermsPrefixFollowsTheHearts() throws Exception {
        config(24, 100, "SPECTATOR");
        start();
        server.join("Ann");
        server.join("Bob");
        assertEquals(List.of("prefix.10000.&7[Novice] (expires in 60 min)"), nodes("Ann"));
        server.kill("Ann", "Bob");
        // One kill moves Ann from 24 to 25 hearts and changes her tier.
        assertEquals(List.of("prefix.10000.&a[Hunter] (expires in 60 min)"), nodes("Ann"));

        server.stop();
        writeFile("config.yml", "hearts: {start: 10, death-loss: 10}");
        start();
        server.join("Cid");
        server.join("Dan");
        server.kill("Cid", "Dan");
        // Dan, at 0 hearts after losing all 10, carries no prefix.
        assertEquals(List.of(), nodes("Dan"));
        server.cmd("Cid", "jalnovia revive Dan");
        // Revival gives back enough hearts for the lowest tier again.
        assertEquals(List.of("prefix.10000.&7[Novice] (expires in 60 min)"), nodes("Dan"));
    }

    /** Vault pays the killer and the reviver. */
    @Test
    void vaultPaysKillAndRevivalRewards() throws Exception {
        config(1, 100, "SPECTATOR");
        start();
        server.join("Ann");
        server.join("Bob");
        server.kill("Ann", "Bob");
        assertEquals(50.0, server.balance("Ann"));
        server.cmd("Ann", "jalnovia revive Bob");
        // The revival reward adds 100 on top of the 50 from the kill.
        assertEquals(150.0, server.balance("Ann"));
    }

    /** With neither Vault nor LuckPerms on the server a kill still moves hearts. */
    @Test
    void killWorksWithoutVaultAndLuckPerms() {
        // Only PlaceholderAPI is started, so neither Vault nor LuckPerms is present.
        start("PlaceholderAPI");
        server.join("Ann");
        server.join("Bob");
        server.kill("Ann", "Bob");
        assertEquals(22.0, server.player("Ann").getAttribute(Attribute.MAX_HEALTH).getBaseValue());
        assertEquals(18.0, server.player("Bob").getAttribute(Attribute.MAX_HEALTH).getBaseValue());
    }
}
