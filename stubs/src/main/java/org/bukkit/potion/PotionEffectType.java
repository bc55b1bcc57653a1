// Stand-in for Paper's API (not the product): written from what JalnoVia calls, for the stand-in server.
package org.bukkit.potion;

/**
 * Only NIGHT_VISION exists here; Bukkit has many effect types.
 */
public enum PotionEffectType { NIGHT_VISION }
