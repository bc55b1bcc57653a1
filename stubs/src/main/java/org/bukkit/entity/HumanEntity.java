// Stand-in for Paper's API (not the product): written from what JalnoVia calls, for the stand-in server.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

/** A human entity that can have a menu open. */
public interface HumanEntity extends CommandSender {
    void closeInventory();
}
