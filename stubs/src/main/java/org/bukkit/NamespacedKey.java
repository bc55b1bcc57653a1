// Stand-in for Paper's API (not the product): written from what JalnoVia calls, for the stand-in server.
package org.bukkit;

import java.util.Locale;
import org.bukkit.plugin.Plugin;

/** A key "namespace:key"; a plug-in's namespace is its name in lower case. */
public record NamespacedKey(String namespace, String key) {
    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    /** Parses "namespace:key" ("key" alone is in "minecraft"); null if blank. */
    public static NamespacedKey fromString(String text) {
        // Paper throws on empty text and rejects invalid characters; this checks blankness only.
        if (text == null || text.isBlank()) return null;
        int colon = text.indexOf(':');
        return colon < 0 ? new NamespacedKey("minecraft", text) : new NamespacedKey(text.substring(0, colon), text.substring(colon + 1));
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
