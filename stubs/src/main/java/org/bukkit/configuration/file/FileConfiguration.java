// Stand-in for Paper's API (not the product): written from what JalnoVia calls, for the stand-in server.
package org.bukkit.configuration.file;

import java.util.Map;
import org.bukkit.configuration.ConfigurationSection;

/** The root section of a configuration file. */
public abstract class FileConfiguration extends ConfigurationSection {
    protected FileConfiguration(Map<String, Object> values) {
        super(values);
    }
}
