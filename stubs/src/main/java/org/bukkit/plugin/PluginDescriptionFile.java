// Stand-in for Paper's API (not the product): written from what JalnoVia calls, for the stand-in server.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The contents of plugin.yml. */
public final class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    /** Host side: from the parsed plugin.yml. */
    public PluginDescriptionFile(Map<String, Object> yaml) {
        this.yaml = yaml;
    }

    public String getName() {
        return (String) yaml.get("name");
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    public String getMain() {
        return (String) yaml.get("main");
    }

    public List<String> getAuthors() {
        List<String> authors = new ArrayList<>();
        if (yaml.get("author") != null) authors.add(yaml.get("author").toString());
        if (yaml.get("authors") instanceof List<?> list) list.forEach(a -> authors.add(String.valueOf(a)));
        return authors;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        return yaml.get("commands") instanceof Map<?, ?> map ? (Map<String, Map<String, Object>>) map : new LinkedHashMap<>();
    }
}
