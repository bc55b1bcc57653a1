// Stand-in for Paper's API (not the product): written from what JalnoVia calls, for the stand-in server.
package org.bukkit.potion;

/** An effect of a type for a duration in ticks (-1: infinite). */
public class PotionEffect {
    private final PotionEffectType type;
    private final int duration;

    /**
     * Unlike Bukkit, amplifier, ambient and particles are not kept.
     */
    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
        this.type = type;
        this.duration = duration;
    }

    public PotionEffectType getType() {
        return type;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isInfinite() {
        return duration == -1;
    }
}
