/*
 * Reads six YAML files from the plugin's data folder and turns them into one Settings snapshot
 * through Settings.parse, first copying a bundled default for any file that is missing. loadAll
 * must run before any typed accessor, because every one of them reads through the settings field.
 * reloadAll simply repeats the whole load and swaps in a new snapshot. The raw FileConfiguration
 * objects are kept in fields next to the parsed result, but only config.yml is exposed raw.
 */
package com.jalnovia.config;

import com.jalnovia.JalnoVia;

import java.io.File;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Manages all configuration files for the plugin.
 * Loads and parses YAML files into strongly-typed Settings records.
 */
@SuppressWarnings("unused")
public class ConfigManager {

    private final JalnoVia plugin;
    private final MiniMessage miniMessage = MiniMessage.miniMessage();

    /**
     * Null until loadAll has run; every typed accessor below dereferences it, so calling one
     * earlier throws a NullPointerException.
     */
    private Settings settings;
    private FileConfiguration config;
    private FileConfiguration messages;
    private FileConfiguration database;
    private FileConfiguration gui;
    private FileConfiguration recipes;
    private FileConfiguration items;

    public ConfigManager(JalnoVia plugin) {
        this.plugin = plugin;
    }

    /**
     * Load all configuration files and parse into Settings
     */
    public void loadAll() {
        // Load raw configs
        config = loadConfig("config.yml");
        messages = loadConfig("messages.yml");
        database = loadConfig("database.yml");
        gui = loadConfig("gui.yml");
        recipes = loadConfig("recipes.yml");
        items = loadConfig("items.yml");

        // Parse into strongly-typed settings
        settings = Settings.parse(config, messages, database, gui, recipes, items, miniMessage);
    }

    /**
     * Reload all configuration files
     */
    public void reloadAll() {
        // Rebuilds every file and a new Settings object; callers that cached an earlier Settings
        // or sub-record keep the old values.
        loadAll();
    }

    private FileConfiguration loadConfig(String fileName) {
        File file = new File(plugin.getDataFolder(), fileName);

        // When the file is absent, the bundled resource of the same name is written out first with
        // overwrite off, so an existing file on disk is never replaced.
        if (!file.exists()) {
            plugin.getDataFolder().mkdirs();
            plugin.saveResource(fileName, false);
        }

        return YamlConfiguration.loadConfiguration(file);
    }

    // === Typed Settings Accessors ===

    public Settings getSettings() {
        return settings;
    }

    public Settings.HeartSettings getHeartSettings() {
        return settings.heartSettings();
    }

    public Settings.EliminationSettings getEliminationSettings() {
        return settings.eliminationSettings();
    }

    public Settings.DatabaseSettings getDatabaseSettings() {
        return settings.databaseSettings();
    }

    public Settings.GuiSettings getGuiSettings() {
        return settings.guiSettings();
    }

    public Settings.RecipeSettings getRecipeSettings() {
        return settings.recipeSettings();
    }

    public Settings.ItemSettings getItemSettings() {
        return settings.itemSettings();
    }

    public Settings.MessageSettings getMessageSettings() {
        return settings.messageSettings();
    }

    // === Raw FileConfiguration Accessors ===

    public FileConfiguration getConfig() {
        return config;
    }

    public JalnoVia getPlugin() {
        return plugin;
    }
}
