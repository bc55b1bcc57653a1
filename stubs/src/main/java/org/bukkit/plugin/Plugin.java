// Stand-in for Paper's API (not the product): written from what JalnoVia calls, for the stand-in server.
package org.bukkit.plugin;

/** A plug-in, known by its name. */
public interface Plugin {
    String getName();
}
