/*
 * Starts and stops the plug-in. onEnable reads the configuration and opens the database. It then
 * builds the repositories, one shared player cache, the services, managers, listeners, optional
 * hooks and the command handler, each after what it is handed. The player cache holds the live
 * profiles and stats that the services, the stats manager and the leaderboard work on. onDisable
 * stops the auto-save, writes everything still cached, waits for those writes, and only then
 * closes the database.
 */
package com.jalnovia;

import com.jalnovia.commands.JalnoViaCommand;
import com.jalnovia.config.ConfigManager;
import com.jalnovia.config.Settings;
import com.jalnovia.database.DatabaseManager;
import com.jalnovia.gui.GuiManager;
import com.jalnovia.hooks.LuckPermsHook;
import com.jalnovia.hooks.PlaceholderAPIHook;
import com.jalnovia.hooks.VaultHook;
import com.jalnovia.items.CustomItemRegistry;
import com.jalnovia.listeners.CraftingListener;
import com.jalnovia.listeners.PlayerConnectionListener;
import com.jalnovia.listeners.PlayerDeathListener;
import com.jalnovia.listeners.PlayerRespawnListener;
import com.jalnovia.managers.HeartManager;
import com.jalnovia.managers.RevivalManager;
import com.jalnovia.managers.StatsManager;
import com.jalnovia.recipes.SecretRecipeManager;
import com.jalnovia.repositories.PlayerRepository;
import com.jalnovia.repositories.StatsRepository;
import com.jalnovia.services.LeaderboardService;
import com.jalnovia.services.PlayerService;
import com.jalnovia.storage.PlayerCache;

import java.util.concurrent.CompletableFuture;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's entry point: builds every manager, service and hook in dependency order on
 * enable, and flushes cached data before closing the database on disable.
 */
public final class JalnoVia extends JavaPlugin {

    /**
     * Set at the start of onEnable and never cleared here, so it still points at this plug-in
     * after disable.
     */
    private static JalnoVia instance;

    private ConfigManager configManager;
    private DatabaseManager databaseManager;
    private PlayerRepository playerRepository;
    private StatsRepository statsRepository;
    private PlayerCache playerCache;
    private StatsManager statsManager;
    private LuckPermsHook luckPermsHook;
    private VaultHook vaultHook;

    @Override
    public void onEnable() {
        // Assigned before anything is built, so a constructor below that calls getInstance already
        // gets this plug-in.
        instance = this;

        configManager = new ConfigManager(this);
        // The files must be loaded before any settings are read, starting with the database
        // settings on the next line.
        configManager.loadAll();

        Settings.DatabaseSettings databaseSettings = configManager.getDatabaseSettings();
        databaseManager = new DatabaseManager(this, databaseSettings);
        // The pool is opened before the repositories are handed the manager.
        databaseManager.initialize();

        playerRepository = new PlayerRepository(databaseManager, databaseSettings);
        statsRepository = new StatsRepository(databaseManager, databaseSettings);
        // This one cache instance goes to the player service, the leaderboard and the stats
        // manager, and onDisable saves from it.
        playerCache = new PlayerCache();
        PlayerService playerService = new PlayerService(playerRepository, statsRepository, playerCache,
                configManager.getHeartSettings());
        LeaderboardService leaderboardService = new LeaderboardService(statsRepository, playerRepository, playerCache);

        statsManager = new StatsManager(this, statsRepository, playerCache);
        // The periodic save keeps running until stopTasks in onDisable.
        statsManager.startAutoSaveTask();
        HeartManager heartManager = new HeartManager(this, playerService, configManager);
        RevivalManager revivalManager = new RevivalManager(this, playerService, configManager);

        CustomItemRegistry itemRegistry = new CustomItemRegistry();
        // Items are registered before the recipes load, since the recipe manager is handed the
        // registry; reload repeats this order.
        itemRegistry.registerDefaults();
        SecretRecipeManager recipeManager = new SecretRecipeManager(configManager, itemRegistry);
        recipeManager.loadRecipes();
        GuiManager guiManager = new GuiManager(this, configManager, leaderboardService);

        PluginManager pluginManager = getServer().getPluginManager();
        pluginManager.registerEvents(new PlayerConnectionListener(this, playerService, statsManager,
                leaderboardService, heartManager), this);
        pluginManager.registerEvents(new PlayerDeathListener(this, heartManager, statsManager), this);
        pluginManager.registerEvents(new PlayerRespawnListener(this, playerService, heartManager, configManager), this);
        pluginManager.registerEvents(new CraftingListener(recipeManager), this);

        // The PlaceholderAPI and LuckPerms hooks are built only when that plug-in is enabled;
        // otherwise luckPermsHook stays null.
        if (pluginManager.isPluginEnabled("PlaceholderAPI")) {
            new PlaceholderAPIHook(this, playerService).register();
        }
        if (pluginManager.isPluginEnabled("LuckPerms")) {
            luckPermsHook = new LuckPermsHook(this, playerService, configManager);
        }
        // Unlike the other two, the Vault hook is built and initialized whether or not Vault is
        // installed.
        vaultHook = new VaultHook(this, configManager);
        vaultHook.initialize();

        // getCommand returns null unless jalnovia is declared in plugin.yml, and this line would
        // then throw.
        getCommand("jalnovia").setExecutor(new JalnoViaCommand(configManager, playerService, revivalManager,
                guiManager, itemRegistry, recipeManager, vaultHook));

        getComponentLogger().info("<green>JalnoVia enabled.</green>");
    }

    @Override
    public void onDisable() {
        // Each field is checked for null because Bukkit still calls onDisable when onEnable failed
        // part way.
        if (statsManager != null) {
            statsManager.stopTasks();
        }

        // A non-null cache means both repositories were built too, since they are assigned just
        // before it.
        if (playerCache != null) {
            try {
                // Waits for the writes, since the pool is closed right after.
                CompletableFuture.allOf(
                        playerRepository.saveAll(playerCache.getAllProfiles()),
                        statsRepository.saveAll(playerCache.getAllStats())
                ).join();
            } catch (Exception e) {
                // A failed save is logged and shutdown goes on, so the pool below is still closed.
                getComponentLogger().error("<red>Failed to save cached player data on shutdown.</red>", e);
            }
        }

        if (databaseManager != null) {
            databaseManager.close();
        }
    }

    /**
     * Returns the enabled plug-in, for classes that are not handed it.
     */
    public static JalnoVia getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    /**
     * Returns the LuckPerms hook, or null when LuckPerms is not enabled.
     */
    public LuckPermsHook getLuckPermsHook() {
        return luckPermsHook;
    }

    public VaultHook getVaultHook() {
        return vaultHook;
    }
}
