// Stand-in for Paper's API (not the product): written from what JalnoVia calls, for the stand-in server.
package org.bukkit.event;

/** A class whose @EventHandler methods receive events. */
public interface Listener {
}
