// Stand-in for Paper's API (not the product): written from what JalnoVia calls, for the stand-in server.
package org.bukkit.attribute;

public enum Attribute { MAX_HEALTH }
