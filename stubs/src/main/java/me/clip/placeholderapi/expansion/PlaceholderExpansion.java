// Stand-in for PlaceholderAPI (not the product): written from what JalnoVia calls, for the stand-in server.
package me.clip.placeholderapi.expansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import standin.StandinServer;

/** Serves %identifier_params% placeholders once registered with PlaceholderAPI. */
public abstract class PlaceholderExpansion {
    public abstract @NotNull String getIdentifier();

    public abstract @NotNull String getAuthor();

    public abstract @NotNull String getVersion();

    /** Whether the expansion stays registered across PlaceholderAPI reloads. */
    public boolean persist() {
        return false;
    }

    /**
     * Always true here; PlaceholderAPI's version checks that any required plug-in is present.
     */
    public boolean canRegister() {
        return true;
    }

    /** The value for the params, or null to leave the placeholder as written. */
    public @Nullable String onRequest(@Nullable OfflinePlayer player, @NotNull String params) {
        return null;
    }

    /** Registers with PlaceholderAPI; false when it is not enabled or canRegister says no. */
    public boolean register() {
        return canRegister() && ((StandinServer) Bukkit.getServer()).registerExpansion(this);
    }
}
