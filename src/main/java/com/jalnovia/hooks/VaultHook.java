/*
 * Pays money rewards set in config through Vault's Economy service. initialize must run and return
 * true before any reward is paid; until then the economy field stays null and each reward method
 * returns at once. Each reward call reads its amount from the config when it runs, and an amount
 * of zero or below skips the deposit. Deposits go only to players who already have an account, and
 * a failed transaction is logged as a warning rather than thrown.
 */
package com.jalnovia.hooks;

import com.jalnovia.JalnoVia;
import com.jalnovia.config.ConfigManager;

import net.kyori.adventure.text.logger.slf4j.ComponentLogger;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

public class VaultHook {

    private final JalnoVia plugin;
    private final ConfigManager configManager;
    private final ComponentLogger logger;
    /**
     * Null until initialize finds a provider; isEnabled and both reward methods rely on this null
     * check.
     */
    private Economy economy;

    public VaultHook(JalnoVia plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.logger = plugin.getComponentLogger();
    }

    /**
     * Attempts to hook into Vault's Economy services.
     * @return true if successful, false otherwise.
     */
    public boolean initialize() {
        // A missing Vault plugin is logged only at debug level, unlike the missing-provider cases
        // below, which warn.
        if (!Bukkit.getPluginManager().isPluginEnabled("Vault")) {
            logger.debug("<gray>Vault not found. Economy rewards disabled.</gray>");
            return false;
        }

        RegisteredServiceProvider<Economy> rsp = Bukkit.getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            logger.warn("<yellow>Vault found, but no Economy provider is registered. Economy rewards disabled.</yellow>");
            return false;
        }

        this.economy = rsp.getProvider();
        if (this.economy == null) {
            logger.warn("<yellow>Failed to load Economy provider from Vault.</yellow>");
            return false;
        }

        logger.info("<green>Vault Economy hook initialized successfully.</green>");
        return true;
    }

    /**
     * Rewards the player for a kill.
     */
    public void rewardKill(Player player) {
        if (economy == null) return;
        // A missing key yields 0.0, which the check below treats as disabled; a value of 5.0
        // deposits 5.0, while -1.0 pays nothing.
        double amount = configManager.getConfig().getDouble("economy.rewards.kill", 0.0);
        if (amount > 0) {
            deposit(player, amount, "Kill Reward");
        }
    }

    /**
     * Rewards the player for a revival.
     */
    public void rewardRevival(Player player) {
        if (economy == null) return;
        double amount = configManager.getConfig().getDouble("economy.rewards.revival", 0.0);
        if (amount > 0) {
            deposit(player, amount, "Revival Reward");
        }
    }

    private void deposit(Player player, double amount, String reason) {
        // Players without an account are skipped instead of having one created for them.
        if (!economy.hasAccount(player)) {
            logger.debug("<gray>Player {} does not have an economy account. Skipping {}.</gray>",
                    player.getName(), reason);
            return;
        }

        // On failure the warning includes Vault's own error message from the response.
        EconomyResponse response = economy.depositPlayer(player, amount);
        if (response.transactionSuccess()) {
            logger.debug("<gray>Deposited <green>${}</green> to <white>{}</white> for {}.</gray>",
                    amount, player.getName(), reason);
        } else {
            logger.warn("<yellow>Failed to deposit ${} to {}: {}</yellow>",
                    amount, player.getName(), response.errorMessage);
        }
    }

    public boolean isEnabled() {
        return economy != null;
    }
}
