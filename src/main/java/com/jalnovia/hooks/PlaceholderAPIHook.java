package com.jalnovia.hooks;

import com.jalnovia.JalnoVia;
import com.jalnovia.models.PlayerProfile;
import com.jalnovia.models.PlayerStats;
import com.jalnovia.services.PlayerService;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Serves %jalnovia_<name>% placeholders. Names are matched case-insensitively, and missing data
 * yields zero-like defaults instead of null.
 */
public class PlaceholderAPIHook extends PlaceholderExpansion {

    private final JalnoVia plugin;
    private final PlayerService playerService;

    public PlaceholderAPIHook(JalnoVia plugin, PlayerService playerService) {

        this.plugin = plugin;
        this.playerService = playerService;
    }

    @Override
    public @NotNull String getIdentifier() {

        return "jalnovia";
    }

    @Override
    public @NotNull String getAuthor() {

        return String.join(", ", plugin.getDescription().getAuthors());
    }

    @Override
    public @NotNull String getVersion() {

        return plugin.getDescription().getVersion();
    }

    // This ensures the expansion persists across PAPI reloads.
    @Override
    public boolean persist() {

        return true;
    }

    // Registration is always allowed.
    @Override
    public boolean canRegister() {

        return true;
    }

    @Override
    public @Nullable String onRequest(@Nullable OfflinePlayer player, @NotNull String identifier) {
        // We must have a player to get data, even though we only use their UUID.
        if (player == null) {
            // A request with no player context resolves to an empty string rather than null, so
            // the raw placeholder text is not left in place.
            return "";
        }

        // Profile and stats are looked up separately, and either can be null independently, which
        // is why every case checks its own source.
        PlayerProfile profile = playerService.getProfile(player.getUniqueId());
        PlayerStats stats = playerService.getStats(player.getUniqueId());

        // We convert the identifier to lower case to make it case-insensitive.
        return switch (identifier.toLowerCase()) {
            // Profile placeholders
            case "hearts" -> profile != null ? String.valueOf(profile.getHearts()) : "0";
            case "is_eliminated" -> profile != null ? String.valueOf(profile.isEliminated()) : "false";
            // This falls back to the Bukkit name, which itself may be null for a player who never
            // joined.
            case "username", "name" -> profile != null ? profile.getUsername() : player.getName();

            // Stats placeholders
            case "kills" -> stats != null ? String.valueOf(stats.getKills()) : "0";
            case "deaths" -> stats != null ? String.valueOf(stats.getDeaths()) : "0";
            case "streak", "kill_streak" -> stats != null ? String.valueOf(stats.getKillStreak()) : "0";
            case "max_streak", "max_kill_streak" -> stats != null ? String.valueOf(stats.getMaxKillStreak()) : "0";
            case "revives" -> stats != null ? String.valueOf(stats.getRevives()) : "0";
            case "players_eliminated" -> stats != null ? String.valueOf(stats.getPlayersEliminated()) : "0";

            // Playtime placeholders
            case "playtime" -> stats != null ? formatTime(stats.getPlaytimeSeconds()) : "00h 00m 00s";
            case "playtime_seconds" -> stats != null ? String.valueOf(stats.getPlaytimeSeconds()) : "0";

            // Return null if the placeholder is not recognized.
            default -> null;
        };
    }

    /**
     * Formats a duration in seconds into a human-readable string (00h 00m 00s).
     * @param totalSeconds The total playtime in seconds.
     * @return A formatted string.
     */
    private String formatTime(long totalSeconds) {
        // Hours are not capped at 24, so 90061 seconds formats as "25h 01m 01s". Values of 100
        // hours or more simply widen the field.
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        return String.format("%02dh %02dm %02ds", hours, minutes, seconds);
    }
}
