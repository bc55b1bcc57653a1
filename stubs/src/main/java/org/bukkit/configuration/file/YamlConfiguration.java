// Stand-in for Paper's API (not the product): written from what JalnoVia calls, for the stand-in server.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.Yaml;

/** A configuration read from a YAML file with SnakeYAML. */
public class YamlConfiguration extends FileConfiguration {
    private YamlConfiguration(Map<String, Object> values) {
        super(values);
    }

    /** Reads a file; a missing or broken file gives an empty configuration (and a logged error). */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            Object root = new Yaml().load(reader);
            return new YamlConfiguration(root instanceof Map<?, ?> map ? withStringKeys(map) : new LinkedHashMap<>());
        } catch (IOException | RuntimeException e) {
            // Bukkit logs nothing for a missing file; here every failure is logged.
            LoggerFactory.getLogger("Server").error("Cannot load " + file, e);
            return new YamlConfiguration(new LinkedHashMap<>());
        }
    }

    private static Map<String, Object> withStringKeys(Map<?, ?> map) {
        Map<String, Object> result = new LinkedHashMap<>();
        map.forEach((key, value) -> result.put(String.valueOf(key), value instanceof Map<?, ?> nested ? withStringKeys(nested) : value));
        return result;
    }
}
