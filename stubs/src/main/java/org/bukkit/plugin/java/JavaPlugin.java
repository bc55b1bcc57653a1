// Stand-in for Paper's API (not the product): written from what JalnoVia calls, for the stand-in server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import net.kyori.adventure.text.logger.slf4j.ComponentLogger;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import standin.StandinServer;

/** A plug-in's main class; the server that loads it supplies its description and data folder. */
public abstract class JavaPlugin implements Plugin {
    private final StandinServer server;
    private final PluginDescriptionFile description;
    private final File dataFolder;
    private final ComponentLogger logger;
    private final Map<String, PluginCommand> commands = new HashMap<>();

    /** Only the server creates plug-ins, while it loads them. */
    protected JavaPlugin() {
        server = (StandinServer) Bukkit.getServer();
        description = server.loadingDescription();
        dataFolder = server.pluginFolder(description.getName());
        logger = ComponentLogger.logger(description.getName());
        description.getCommands().forEach((name, entry) -> commands.put(name, new PluginCommand(name, entry)));
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public String getName() {
        return description.getName();
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public ComponentLogger getComponentLogger() {
        return logger;
    }

    /** The plugin.yml command of that name, or null. */
    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    /** Copies a resource of the plug-in's jar into the data folder; an existing file is kept unless replace. */
    public void saveResource(String path, boolean replace) {
        String resource = path.replace('\\', '/');
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(resource)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + resource + "' cannot be found");
            File target = new File(dataFolder, resource);
            if (target.exists() && !replace) {
                logger.warn("Could not save {}: {} exists already", resource, target);
                return;
            }
            target.getParentFile().mkdirs();
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.error("Could not save " + resource + " to " + dataFolder, e);
        }
    }
}
