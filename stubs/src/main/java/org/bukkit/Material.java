// Stand-in for Paper's API (not the product): written from what JalnoVia calls, for the stand-in server.
package org.bukkit;

import java.util.Locale;

/** The item types JalnoVia names, plus a few common ones. */
public enum Material {
    AIR, STONE, DIRT, STICK, DIAMOND, BOOK, ARROW, SHIELD, DIAMOND_SWORD, IRON_SWORD, BLAZE_POWDER,
    NETHER_STAR, ECHO_SHARD, TOTEM_OF_UNDYING, PLAYER_HEAD, BLACK_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE;

    /** The material for a name like "stone", "minecraft:stone" or "STONE", else null. */
    public static Material matchMaterial(String name) {
        String key = name.trim().toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("[ -]", "_");
        try {
            return valueOf(key);
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
