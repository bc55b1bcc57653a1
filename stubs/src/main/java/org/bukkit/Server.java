// Stand-in for Paper's API (not the product): written from what JalnoVia calls, for the stand-in server.
package org.bukkit;

import org.bukkit.plugin.PluginManager;

/** The server as plug-ins see it through getServer(). */
public interface Server {
    PluginManager getPluginManager();
}
