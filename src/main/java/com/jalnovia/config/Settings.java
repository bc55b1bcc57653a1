/*
 * Converts the raw YAML trees into nested immutable records, one per concern: hearts and
 * elimination come from config.yml, and database, GUI, recipe, item and message settings each come
 * from their own file. parse is the only entry point and calls one private parser per record. Each
 * parser reads every key with a built-in default, so a missing key, and for recipes and items a
 * missing section, still yields a usable value. Player-facing text is run through the shared
 * MiniMessage instance once here, so callers receive Components rather than markup strings. Enum
 * names are matched case-insensitively and fall back to a default when unknown.
 */
package com.jalnovia.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Strongly-typed configuration records for JalnoVia.
 * These records hold all configuration values in a type-safe manner.
 */
@SuppressWarnings("unused")
public record Settings(
        HeartSettings heartSettings,
        EliminationSettings eliminationSettings,
        DatabaseSettings databaseSettings,
        GuiSettings guiSettings,
        RecipeSettings recipeSettings,
        ItemSettings itemSettings,
        MessageSettings messageSettings
) {
    /**
     * Parse all configuration files into a Settings instance
     */
    public static Settings parse(
            FileConfiguration config,
            FileConfiguration messages,
            FileConfiguration database,
            FileConfiguration gui,
            FileConfiguration recipes,
            FileConfiguration items,
            MiniMessage mm
    ) {
        return new Settings(
                parseHearts(config),
                parseElimination(config, mm),
                parseDatabase(database),
                parseGui(gui, mm),
                parseRecipes(recipes),
                parseItems(items, mm),
                parseMessages(messages, mm)
        );
    }

    // === Heart Settings ===

    private static HeartSettings parseHearts(FileConfiguration config) {
        // Values are taken as written with no range checks; an empty config.yml gives min 1, max
        // 100, start 10, kill gain 1 and death loss 1.
        return new HeartSettings(
                config.getInt("hearts.min", 1),
                config.getInt("hearts.max", 100),
                config.getInt("hearts.start", 10),
                config.getInt("hearts.kill-gain", 1),
                config.getInt("hearts.death-loss", 1)
        );
    }

    public record HeartSettings(
            int minHearts,
            int maxHearts,
            int startHearts,
            int killGain,
            int deathLoss
    ) {}

    // === Elimination Settings ===

    private static EliminationSettings parseElimination(FileConfiguration config, MiniMessage mm) {
        String modeStr = config.getString("elimination.mode", "SPECTATOR");
        EliminationSettings.EliminationMode mode;

        try {
            // Upper-casing lets "ban" match BAN; an unknown name such as "kick" makes valueOf
            // throw, and the catch falls back to SPECTATOR instead of failing the load.
            mode = EliminationSettings.EliminationMode.valueOf(modeStr.toUpperCase());
        } catch (IllegalArgumentException e) {
            mode = EliminationSettings.EliminationMode.SPECTATOR;
        }

        // This broadcast is read from config.yml and is separate from the eliminated-broadcast
        // entry in messages.yml.
        Component broadcast = mm.deserialize(
                config.getString("elimination.broadcast", "<gray><player> has fallen forever...</gray>")
        );

        return new EliminationSettings(mode, broadcast);
    }

    @SuppressWarnings({"unused", "RedundantSuppression"})
    public record EliminationSettings(
            EliminationMode mode,
            Component broadcastMessage
    ) {
        public enum EliminationMode {
            BAN,
            SPECTATOR,
            ADVENTURE
        }
    }

    // === Database Settings ===

    private static DatabaseSettings parseDatabase(FileConfiguration database) {
        String typeStr = database.getString("type", "SQLITE");
        DatabaseSettings.DatabaseType type;

        try {
            // Same fallback rule as the elimination mode: "mysql" selects MYSQL, while any
            // unrecognised value, e.g. "postgres", quietly becomes SQLITE.
            type = DatabaseSettings.DatabaseType.valueOf(typeStr.toUpperCase());
        } catch (IllegalArgumentException e) {
            type = DatabaseSettings.DatabaseType.SQLITE;
        }

        // The mysql.* keys are read whatever type was chosen, so an SQLite setup still carries
        // these default values.
        return new DatabaseSettings(
                type,
                database.getString("mysql.host", "localhost"),
                database.getInt("mysql.port", 3306),
                database.getString("mysql.database", "jalnovia"),
                database.getString("mysql.username", "root"),
                database.getString("mysql.password", ""),
                database.getInt("mysql.pool-size", 10)
        );
    }

    @SuppressWarnings("unused")
    public record DatabaseSettings(
            DatabaseType type,
            String host,
            int port,
            String database,
            String username,
            String password,
            int poolSize
    ) {
        /**
         * Only these two names are accepted from the type key; any other value resolves to SQLITE
         * in parseDatabase.
         */
        public enum DatabaseType {SQLITE, MYSQL}
    }

    // === GUI Settings ===

    private static GuiSettings parseGui(FileConfiguration gui, MiniMessage mm) {
        // The border material is kept as a plain string, not resolved here; custom model data
        // defaults to 0 when the key is absent.
        return new GuiSettings(
                mm.deserialize(gui.getString("titles.main-menu", "<gradient:red:gold>JalnoVia</gradient>")),
                mm.deserialize(gui.getString("titles.leaderboard", "<gradient:gold:yellow>Leaderboards</gradient>")),
                gui.getString("borders.material", "BLACK_STAINED_GLASS_PANE"),
                gui.getInt("borders.custom-model-data", 0)
        );
    }

    public record GuiSettings(
            Component mainMenuTitle,
            Component leaderboardTitle,
            String borderMaterial,
            int borderModelData
    ) {}

    // === Recipe Settings ===

    private static RecipeSettings parseRecipes(FileConfiguration recipes) {
        // The top-level enabled flag and each recipe's own flag are stored separately; nothing
        // here combines them.
        return new RecipeSettings(
                recipes.getBoolean("enabled", true),
                parseRecipeConfig(recipes.getConfigurationSection("heart-crystal")),
                parseRecipeConfig(recipes.getConfigurationSection("soul-fragment")),
                parseRecipeConfig(recipes.getConfigurationSection("revival-totem"))
        );
    }

    private static RecipeSettings.RecipeConfig parseRecipeConfig(ConfigurationSection section) {
        // A recipe with no section in recipes.yml becomes disabled with an empty shape and no
        // ingredients, whereas a section that exists but omits enabled defaults to true.
        if (section == null) {
            return new RecipeSettings.RecipeConfig(false, List.of(), Map.of());
        }

        boolean enabled = section.getBoolean("enabled", true);
        // getStringList yields an empty list when shape is absent, so the record does not hold
        // null here.
        List<String> shape = section.getStringList("shape");
        Map<Character, String> ingredients = new HashMap<>();

        ConfigurationSection ingSection = section.getConfigurationSection("ingredients");
        if (ingSection != null) {
            for (String key : ingSection.getKeys(false)) {
                // Only single-character keys can act as shape symbols; a key "A" maps 'A' to its
                // material string, while "AB" is dropped without warning.
                if (key.length() == 1) {
                    ingredients.put(key.charAt(0), ingSection.getString(key));
                }
            }
        }

        return new RecipeSettings.RecipeConfig(enabled, shape, ingredients);
    }

    @SuppressWarnings("unused")
    public record RecipeSettings(
            boolean enabled,
            RecipeConfig heartCrystal,
            RecipeConfig soulFragment,
            RecipeConfig revivalTotem
    ) {
        public record RecipeConfig(
                boolean enabled,
                List<String> shape,
                Map<Character, String> ingredients
        ) {}
    }

    // === Item Settings ===

    private static ItemSettings parseItems(FileConfiguration items, MiniMessage mm) {
        return new ItemSettings(
                parseItemConfig(items.getConfigurationSection("heart-crystal"), mm),
                parseItemConfig(items.getConfigurationSection("soul-fragment"), mm),
                parseItemConfig(items.getConfigurationSection("revival-totem"), mm)
        );
    }

    private static ItemSettings.ItemConfig parseItemConfig(ConfigurationSection section, MiniMessage mm) {
        if (section == null) {
            // A missing item section produces model data 0, an empty name and no lore, unlike a
            // present section without display-name, which gets the "<white>Item" default.
            return new ItemSettings.ItemConfig(0, Component.empty(), List.of());
        }

        return new ItemSettings.ItemConfig(
                section.getInt("custom-model-data", 0),
                mm.deserialize(section.getString("display-name", "<white>Item")),
                parseLore(section, "lore", mm)
        );
    }

    private static List<Component> parseLore(ConfigurationSection section, String path, MiniMessage mm) {
        // Each lore line is deserialised on its own, so formatting tags do not carry from one line
        // to the next; an absent lore key gives an empty list, and Stream.toList makes the result
        // unmodifiable.
        return section.getStringList(path).stream()
                .map(mm::deserialize)
                .toList();
    }

    @SuppressWarnings("unused")
    public record ItemSettings(
            ItemConfig heartCrystal,
            ItemConfig soulFragment,
            ItemConfig revivalTotem
    ) {
        /**
         * A customModelData of 0 is what both a missing item section and a missing
         * custom-model-data key produce.
         */
        public record ItemConfig(
                int customModelData,
                Component displayName,
                List<Component> lore
        ) {}
    }

    // === Message Settings ===

    private static MessageSettings parseMessages(FileConfiguration messages, MiniMessage mm) {
        // Every message is parsed once with no placeholder values supplied, so tags such as
        // <player>, <hearts>, <time>, <kills> and <deaths> are not filled in at this stage.
        return new MessageSettings(
                mm.deserialize(messages.getString("prefix", "<gradient:red:gold>[JalnoVia]</gradient> ")),
                mm.deserialize(messages.getString("no-permission", "<red>You do not have permission to do this.")),
                mm.deserialize(messages.getString("player-not-found", "<red>Player not found or never played before.")),
                mm.deserialize(messages.getString("reload-success", "<green>Configuration reloaded successfully.")),
                mm.deserialize(messages.getString("hearts-view", "<gray>You currently have <red><hearts> \u2764</red>.")),
                mm.deserialize(messages.getString("eliminated-broadcast", "<gray><player> <red>has fallen forever...</red></gray>")),
                mm.deserialize(messages.getString("revived-broadcast", "<gray><player> <green>has been revived!</green></gray>")),
                mm.deserialize(messages.getString("not-eliminated", "<red>This player is not eliminated.")),
                mm.deserialize(messages.getString("already-revived", "<red>This player has already been revived.")),
                mm.deserialize(messages.getString("cooldown-active", "<red>You must wait <time> before doing this again.")),
                mm.deserialize(messages.getString("stats-view", "<gray>Kills: <red><kills></gray> | Deaths: <red><deaths></gray>"))
        );
    }

    @SuppressWarnings("unused")
    public record MessageSettings(
            Component prefix,
            Component noPermission,
            Component playerNotFound,
            Component reloadSuccess,
            Component heartsView,
            Component eliminatedBroadcast,
            Component revivedBroadcast,
            Component notEliminated,
            Component alreadyRevived,
            Component cooldownActive,
            Component statsView
    ) {}
}
