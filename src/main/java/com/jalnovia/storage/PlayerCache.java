/*
 * Keeps the profiles and stats of loaded players in two thread-safe maps keyed by UUID, which
 * PlayerService fills on load and empties on unload.
 */
package com.jalnovia.storage;

import com.jalnovia.models.PlayerProfile;
import com.jalnovia.models.PlayerStats;

import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class PlayerCache {

    private final ConcurrentMap<UUID, PlayerProfile> profiles = new ConcurrentHashMap<>();
    private final ConcurrentMap<UUID, PlayerStats> stats = new ConcurrentHashMap<>();

    public PlayerProfile getProfile(UUID uuid) {
        return profiles.get(uuid);
    }

    public PlayerStats getStats(UUID uuid) {
        return stats.get(uuid);
    }

    public void putProfile(UUID uuid, PlayerProfile profile) {
        // ConcurrentHashMap rejects null keys and values, so null arguments are ignored here
        // instead of throwing.
        if (uuid != null && profile != null) {
            profiles.put(uuid, profile);
        }
    }

    public void putStats(UUID uuid, PlayerStats stats) {
        if (uuid != null && stats != null) {
            this.stats.put(uuid, stats);
        }
    }

    public void remove(UUID uuid) {
        // Both entries for the player are removed, though not atomically as a pair.
        if (uuid != null) {
            profiles.remove(uuid);
            stats.remove(uuid);
        }
    }

    public boolean contains(UUID uuid) {
        // Presence is judged by the profile map alone, and the profile is cached before the stats.
        return uuid != null && profiles.containsKey(uuid);
    }

    public Collection<PlayerProfile> getAllProfiles() {
        // Returns the map's live view, so later puts and removes show through it.
        return profiles.values();
    }

    public Collection<PlayerStats> getAllStats() {
        return stats.values();
    }

    public void clear() {
        profiles.clear();
        stats.clear();
    }
}
