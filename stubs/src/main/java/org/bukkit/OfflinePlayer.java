// Stand-in for Paper's API (not the product): written from what JalnoVia calls, for the stand-in server.
package org.bukkit;

import java.util.UUID;
import org.jetbrains.annotations.Nullable;

/** A player who may or may not be online. */
public interface OfflinePlayer {
    UUID getUniqueId();

    /** Null for a player this server has never seen. */
    @Nullable String getName();

    boolean isOnline();
}
