// Stand-in for Vault (not the product): written from what JalnoVia calls, for the stand-in server.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/** An economy with player accounts. */
public interface Economy {
    boolean hasAccount(OfflinePlayer player);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
