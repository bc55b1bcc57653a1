// Stand-in for Paper's API (not the product): written from what JalnoVia calls, for the stand-in server.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

/** Who runs a command: a player or the console. */
public interface CommandSender extends Audience {
    String getName();

    boolean hasPermission(String permission);
}
