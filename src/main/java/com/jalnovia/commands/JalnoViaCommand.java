/*
 * Routes /jalnovia. With no argument it opens the main menu for a player; hearts, stats, revive
 * and reload each go to their own method, and hearts and stats default to the sender's own name.
 * Hearts and stats are looked up asynchronously and answered on the main thread through
 * replyWhenLoaded. Revive reads the online target's profile directly. Every reply goes through
 * send, which puts the configured prefix in front, and replace fills the placeholders in the
 * configured messages.
 */
package com.jalnovia.commands;

import com.jalnovia.config.ConfigManager;
import com.jalnovia.config.Settings;
import com.jalnovia.gui.GuiManager;
import com.jalnovia.hooks.VaultHook;
import com.jalnovia.items.CustomItemRegistry;
import com.jalnovia.managers.RevivalManager;
import com.jalnovia.models.PlayerProfile;
import com.jalnovia.recipes.SecretRecipeManager;
import com.jalnovia.services.PlayerService;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextReplacementConfig;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /jalnovia: the main menu, the hearts and stats views, revival and reload.
 */
public class JalnoViaCommand implements CommandExecutor {

    private final ConfigManager configManager;
    private final PlayerService playerService;
    private final RevivalManager revivalManager;
    private final GuiManager guiManager;
    private final CustomItemRegistry itemRegistry;
    private final SecretRecipeManager recipeManager;
    private final VaultHook vaultHook;

    public JalnoViaCommand(ConfigManager configManager,
                           PlayerService playerService,
                           RevivalManager revivalManager,
                           GuiManager guiManager,
                           CustomItemRegistry itemRegistry,
                           SecretRecipeManager recipeManager,
                           VaultHook vaultHook) {
        this.configManager = configManager;
        this.playerService = playerService;
        this.revivalManager = revivalManager;
        this.guiManager = guiManager;
        this.itemRegistry = itemRegistry;
        this.recipeManager = recipeManager;
        this.vaultHook = vaultHook;
    }

    /**
     * Returns false, so the usage is shown, for an unknown subcommand, a missing revive target
     * or a console sender where a player is needed.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A bare command needs a Player to open the menu for; any other sender gets the usage.
        if (args.length == 0) {
            if (!(sender instanceof Player player)) return false;
            guiManager.openMainMenu(player);
            return true;
        }

        // With no name the sender views their own data.
        String targetName = args.length > 1 ? args[1] : sender.getName();
        switch (args[0].toLowerCase()) {
            case "hearts" -> showHearts(sender, targetName);
            case "stats" -> showStats(sender, targetName);
            case "revive" -> {
                // Revive needs an explicit name: without args[1], targetName would hold the
                // sender's own name.
                if (!(sender instanceof Player reviver) || args.length < 2) return false;
                revive(reviver, targetName);
            }
            case "reload" -> reload(sender);
            default -> {
                return false;
            }
        }
        return true;
    }

    private void showHearts(CommandSender sender, String targetName) {
        // For example, with the target at 11 hearts, the heartsView message has <hearts> replaced
        // by 11.
        replyWhenLoaded(sender, playerService.getProfileAsync(uuidOf(targetName)),
                profile -> replace(configManager.getMessageSettings().heartsView(), "<hearts>", profile.getHearts()));
    }

    private void showStats(CommandSender sender, String targetName) {
        // The inner replace fills <kills> and the outer one <deaths>; 0 kills and 1 death put 0
        // and 1 into the configured statsView message.
        replyWhenLoaded(sender, playerService.getStatsAsync(uuidOf(targetName)), stats -> replace(replace(
                configManager.getMessageSettings().statsView(), "<kills>", stats.getKills()), "<deaths>", stats.getDeaths()));
    }

    /**
     * Sends the view of what the lookup found, or player-not-found, back on the main thread.
     */
    private <T> void replyWhenLoaded(CommandSender sender, CompletableFuture<Optional<T>> lookup, Function<T, Component> view) {
        // The lookup may finish off the main thread, so the reply is scheduled back onto it; an
        // empty Optional maps to the playerNotFound message instead of the view.
        lookup.thenAccept(found -> Bukkit.getScheduler().runTask(configManager.getPlugin(), () ->
                send(sender, found.map(view).orElse(configManager.getMessageSettings().playerNotFound()))));
    }

    private void revive(Player reviver, String targetName) {
        Settings.MessageSettings messages = configManager.getMessageSettings();
        // Only an online player can be revived here; an offline or unknown name gets
        // player-not-found.
        Player target = Bukkit.getPlayerExact(targetName);
        if (target == null) {
            send(reviver, messages.playerNotFound());
            return;
        }

        // A null profile is answered the same as a living target, with notEliminated.
        PlayerProfile profile = playerService.getProfile(target.getUniqueId());
        if (profile == null || !profile.isEliminated()) {
            send(reviver, messages.notEliminated());
        } else if (revivalManager.isOnCooldown(reviver)) {
            send(reviver, replace(messages.cooldownActive(), "<time>",
                    revivalManager.getRemainingCooldownSeconds(reviver) + "s"));
        } else if (revivalManager.revivePlayer(reviver, target)) {
            vaultHook.rewardRevival(reviver);
        }
    }

    private void reload(CommandSender sender) {
        if (!sender.hasPermission("jalnovia.admin")) {
            send(sender, configManager.getMessageSettings().noPermission());
            return;
        }

        // Same order as onEnable: files first, then the items rebuilt from them, then the recipes,
        // whose manager holds the item registry.
        configManager.reloadAll();
        itemRegistry.registerDefaults();
        recipeManager.loadRecipes();
        send(sender, configManager.getMessageSettings().reloadSuccess());
    }

    /**
     * The UUID the server knows for that name, online or not, whether or not it has ever played.
     */
    private UUID uuidOf(String name) {
        // Used by hearts and stats, so an offline or unknown name still yields a UUID, and
        // not-found comes from the empty lookup.
        return Bukkit.getOfflinePlayer(name).getUniqueId();
    }

    private Component replace(Component message, String placeholder, Object value) {
        // matchLiteral treats the placeholder as plain text rather than a regex, and
        // String.valueOf turns an int such as 11 into the text 11.
        return message.replaceText(TextReplacementConfig.builder()
                .matchLiteral(placeholder)
                .replacement(String.valueOf(value))
                .build());
    }

    private void send(CommandSender sender, Component message) {
        sender.sendMessage(configManager.getMessageSettings().prefix().append(message));
    }
}
