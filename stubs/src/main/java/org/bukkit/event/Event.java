// Stand-in for Paper's API (not the product): written from what JalnoVia calls, for the stand-in server.
package org.bukkit.event;

/** Something that happened on the server, passed to the listeners' handlers. */
public abstract class Event {
}
