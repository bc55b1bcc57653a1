/*
 * Handles a player's death without the bypass permission. It first drops a labelled player-head
 * trophy at the death spot, then hands the heart changes to HeartManager. A player killer leads to
 * processKill, and any other cause leads to processEnvironmentalDeath. The head is dropped for
 * both kinds of death, before any hearts change.
 */
package com.jalnovia.listeners;

import com.jalnovia.JalnoVia;
import com.jalnovia.managers.HeartManager;
import com.jalnovia.managers.StatsManager;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Listens for player death events and processes heart transfers.
 */
public class PlayerDeathListener implements Listener {

    private final JalnoVia plugin;
    private final HeartManager heartManager;
    private final StatsManager statsManager;
    private final MiniMessage miniMessage = MiniMessage.miniMessage();
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    public PlayerDeathListener(JalnoVia plugin, HeartManager heartManager, StatsManager statsManager) {
        this.plugin = plugin;
        this.heartManager = heartManager;
        this.statsManager = statsManager;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerDeath(EntityDeathEvent event) {
        // EntityDeathEvent fires for every entity, so the pattern match keeps only player deaths
        // and binds the victim.
        if (!(event.getEntity() instanceof Player victim)) {
            return;
        }

        // Bypass players with the permission
        if (victim.hasPermission("jalnovia.bypass")) {
            return;
        }

        // getKiller returns the player credited with the kill, or null for mobs, falls, and other
        // non-player causes.
        Player killer = victim.getKiller();

        // Drop trophy head
        dropTrophyHead(victim, killer);

        if (killer != null) {
            // Player killed by another player
            heartManager.processKill(killer, victim);
        } else {
            // Death from environment, mobs, etc.
            heartManager.processEnvironmentalDeath(victim);
        }
    }

    private void dropTrophyHead(Player victim, Player killer) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        
        // If the head has no meta, the method returns early and no trophy is dropped.
        if (meta == null) return;

        // The skin is taken from the victim's UUID through the offline-player lookup.
        meta.setOwningPlayer(Bukkit.getOfflinePlayer(victim.getUniqueId()));
        
        Component displayName = miniMessage.deserialize("<gradient:red:dark_red>Skull of " + victim.getName());
        meta.displayName(displayName);

        List<Component> lore = new ArrayList<>();
        lore.add(Component.empty());
        lore.add(miniMessage.deserialize("<gray>Owner: <white>" + victim.getName()));
        
        // Uses the server's local date in year-month-day form.
        String dateStr = LocalDate.now().format(DATE_FORMAT);
        lore.add(miniMessage.deserialize("<gray>Date: <white>" + dateStr));
        
        // Deaths with no credited player are labelled Environment in the lore.
        String killerName = (killer != null) ? killer.getName() : "Environment";
        lore.add(miniMessage.deserialize("<gray>Killer: <white>" + killerName));
        
        Location loc = victim.getLocation();
        // Block coordinates are truncated to integers, giving text such as "world_nether (12, 64,
        // -30)". The name "world" is used only when the location has no world.
        String locStr = String.format("%s (%d, %d, %d)", 
            (loc.getWorld() != null) ? loc.getWorld().getName() : "world",
            loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
        lore.add(miniMessage.deserialize("<gray>Location: <white>" + locStr));
        
        lore.add(Component.empty());
        lore.add(miniMessage.deserialize("<gray><i>A fallen warrior's remains.</i></gray>"));
        
        meta.lore(lore);
        
        head.setItemMeta(meta);
        // The head drops at the victim's position with the usual small random scatter.
        victim.getWorld().dropItemNaturally(victim.getLocation(), head);
    }
}
