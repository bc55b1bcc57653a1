package com.jalnovia.models;

import java.util.Objects;
import java.util.UUID;

/**
 * A player's hearts and elimination state keyed by UUID; equality and hash use only the UUID.
 */
public class PlayerProfile {
    private final UUID uuid;

    /**
     * volatile makes each write visible to other threads without locking, but eliminate and revive
     * each write two fields separately.
     */
    private volatile String username;
    private volatile int hearts;
    private volatile boolean eliminated;
    /**
     * Epoch milliseconds of the last elimination, 0 while the player has never been eliminated.
     */
    private volatile long eliminatedAt;

    /**
     * A new profile is not eliminated and has an eliminatedAt of 0.
     */
    public PlayerProfile(UUID uuid, String username, int hearts) {
        this(uuid, username, hearts, false, 0L);
    }

    /**
     * Restores stored values as given; only the UUID is required non-null.
     */
    public PlayerProfile(UUID uuid, String username, int hearts, boolean eliminated, long eliminatedAt) {
        // Hearts are not range-checked; zero or negative counts are stored as given.
        this.uuid = Objects.requireNonNull(uuid, "UUID cannot be null");
        this.username = username;
        this.hearts = hearts;
        this.eliminated = eliminated;
        this.eliminatedAt = eliminatedAt;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getHearts() {
        return hearts;
    }

    public void setHearts(int hearts) {
        this.hearts = hearts;
    }

    public boolean isEliminated() {
        return eliminated;
    }

    public long getEliminatedAt() {
        return eliminatedAt;
    }

    /**
     * Marks the player eliminated now; the heart count is left to the caller.
     */
    public void eliminate() {
        // The heart count is not changed here.
        this.eliminated = true;
        this.eliminatedAt = System.currentTimeMillis();
    }

    /**
     * Returns the player to the living with the given hearts; the time of the last elimination is
     * kept.
     */
    public void revive(int hearts) {
        // eliminatedAt is kept, so a value above 0 does not mean the player is eliminated now.
        this.eliminated = false;
        this.hearts = hearts;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check means a subclass instance never equals a PlayerProfile, which keeps
        // equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        PlayerProfile that = (PlayerProfile) o;
        // Profiles with the same UUID are equal even when their hearts differ, so a set or map
        // holds at most one per player.
        return uuid.equals(that.uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }
}
