/*
 * Holds one player's combat and time counters, keyed by a non-null UUID. recordKill raises kills
 * and the current streak, and lifts maxKillStreak whenever the streak passes it. recordDeath adds
 * a death and zeroes the streak, while the other record methods and addPlaytime each raise a
 * single counter. The second constructor restores every value exactly as passed, with no range
 * checks, so StatsRepository can rebuild a player from a stored row. Equality and hash code depend
 * on the UUID alone.
 */
package com.jalnovia.models;

import java.util.Objects;
import java.util.UUID;

public class PlayerStats {
    private final UUID uuid;

    private volatile int kills;
    private volatile int deaths;
    private volatile int killStreak;
    private volatile int maxKillStreak;
    private volatile int revives;
    private volatile long playtimeSeconds;
    private volatile int playersEliminated;

    public PlayerStats(UUID uuid) {
        this.uuid = Objects.requireNonNull(uuid, "UUID cannot be null");
        this.kills = 0;
        this.deaths = 0;
        this.killStreak = 0;
        this.maxKillStreak = 0;
        this.revives = 0;
        this.playtimeSeconds = 0L;
        this.playersEliminated = 0;
    }

    public PlayerStats(UUID uuid, int kills, int deaths, int killStreak, int maxKillStreak, int revives, long playtimeSeconds, int playersEliminated) {
        this.uuid = Objects.requireNonNull(uuid, "UUID cannot be null");
        this.kills = kills;
        this.deaths = deaths;
        this.killStreak = killStreak;
        this.maxKillStreak = maxKillStreak;
        this.revives = revives;
        this.playtimeSeconds = playtimeSeconds;
        this.playersEliminated = playersEliminated;
    }

    public UUID getUuid() {
        return uuid;
    }

    public int getKills() {
        return kills;
    }

    public int getDeaths() {
        return deaths;
    }

    public int getKillStreak() {
        return killStreak;
    }

    public int getMaxKillStreak() {
        return maxKillStreak;
    }

    public int getRevives() {
        return revives;
    }

    public long getPlaytimeSeconds() {
        return playtimeSeconds;
    }

    public int getPlayersEliminated() {
        return playersEliminated;
    }

    /**
     * Example: with killStreak 2 and maxKillStreak 2, a kill makes both 3; a later recordDeath
     * sets the streak to 0, but the maximum stays 3.
     */
    public void recordKill() {
        this.kills++;
        this.killStreak++;
        if (this.killStreak > this.maxKillStreak) {
            this.maxKillStreak = this.killStreak;
        }
    }

    public void recordDeath() {
        this.deaths++;
        this.killStreak = 0;
    }

    public void recordRevive() {
        this.revives++;
    }

    public void recordPlayerEliminated() {
        this.playersEliminated++;
    }

    /**
     * Zero and negative amounts are ignored, so this method can never lower the stored playtime.
     */
    public void addPlaytime(long seconds) {
        if (seconds > 0L) {
            this.playtimeSeconds += seconds;
        }
    }

    public void resetKillStreak() {
        this.killStreak = 0;
    }

    /**
     * Two instances with the same UUID are equal even when their counters differ, so a set or map
     * key holds one entry per player.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PlayerStats that = (PlayerStats) o;
        return uuid.equals(that.uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }
}
