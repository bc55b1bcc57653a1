// Stand-in for Paper's API (not the product): written from what JalnoVia calls, for the stand-in server.
package org.bukkit.command;

import java.util.List;
import java.util.Map;

/** A command declared in plugin.yml, with its permission, usage and aliases. */
public final class PluginCommand extends Command {
    private final String permission;
    private final String usage;
    private final List<String> aliases;
    private CommandExecutor executor;

    /** Host side: built from the command's plugin.yml entry (which may be null). */
    public PluginCommand(String name, Map<String, Object> entry) {
        super(name);
        Map<String, Object> yaml = entry == null ? Map.of() : entry;
        permission = (String) yaml.get("permission");
        usage = (String) yaml.get("usage");
        Object alias = yaml.getOrDefault("aliases", List.of());
        aliases = alias instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of(alias.toString());
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public CommandExecutor getExecutor() {
        // Null until set; Bukkit's PluginCommand falls back to the owning plug-in.
        return executor;
    }

    public String getPermission() {
        return permission;
    }

    public String getUsage() {
        return usage;
    }

    public List<String> getAliases() {
        return aliases;
    }
}
