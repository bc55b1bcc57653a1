/*
 * Builds the main menu, the leaderboard category menu and a ranked leaderboard menu, and links
 * them through click actions that open one another. Each menu is built with GuiBuilder, registered
 * with the single GuiListener this class creates, and then opened, so that listener cancels its
 * clicks and dispatches its actions. The border material is read from the GUI settings on every
 * open, falling back to black glass. The leaderboard view waits for an asynchronous lookup and
 * then builds its inventory on the main server thread.
 */
package com.jalnovia.gui;

import com.jalnovia.JalnoVia;
import com.jalnovia.config.ConfigManager;
import com.jalnovia.config.Settings;
import com.jalnovia.gui.GuiBuilder.Gui;
import com.jalnovia.gui.GuiBuilder.GuiAction;
import com.jalnovia.services.LeaderboardService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class GuiManager {

    private final JalnoVia plugin;
    private final ConfigManager configManager;
    private final LeaderboardService leaderboardService;
    private final GuiListener guiListener;

    public GuiManager(JalnoVia plugin, ConfigManager configManager, LeaderboardService leaderboardService) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.leaderboardService = leaderboardService;
        this.guiListener = new GuiListener();

        // Without this registration trackGui would only fill a map, and no menu click would be
        // cancelled or dispatched.
        plugin.getServer().getPluginManager().registerEvents(guiListener, plugin);
    }

    /**
     * Opens the main menu.
     */
    public void openMainMenu(Player player) {
        Settings.GuiSettings guiSettings = configManager.getGuiSettings();
        // matchMaterial yields null for names that match no material, which triggers the black
        // glass fallback below.
        Material borderMat = Material.matchMaterial(guiSettings.borderMaterial());
        if (borderMat == null) borderMat = Material.BLACK_STAINED_GLASS_PANE;

        Gui gui = new GuiBuilder()
                .title(guiSettings.mainMenuTitle())
                .rows(3)
                .border(borderMat)
                .set(11, createButtonItem(
                                Material.NETHER_STAR,
                                Component.text("Leaderboards", NamedTextColor.GOLD, TextDecoration.BOLD),
                                Component.text("View the top players!", NamedTextColor.GRAY)
                        ),
                        GuiAction.of(event -> {
                            // Closing first fires the close event that untracks this menu before
                            // the next one is tracked.
                            event.getWhoClicked().closeInventory();
                            openLeaderboardCategory((Player) event.getWhoClicked());
                        })
                )
                .set(15, createButtonItem(
                                Material.BOOK,
                                Component.text("Your Statistics", NamedTextColor.AQUA, TextDecoration.BOLD),
                                Component.text("View your personal stats.", NamedTextColor.GRAY)
                        ),
                        GuiAction.of(event -> {
                            event.getWhoClicked().closeInventory();
                            // Uses the player the menu was opened for, running the command as if
                            // that player typed it.
                            player.performCommand("jalnovia stats");
                        })
                )
                .build();

        guiListener.trackGui(gui);
        gui.open(player);
    }

    /**
     * Opens the leaderboard *category* menu.
     */
    public void openLeaderboardCategory(Player player) {
        Settings.GuiSettings guiSettings = configManager.getGuiSettings();
        Material borderMat = Material.matchMaterial(guiSettings.borderMaterial());
        if (borderMat == null) borderMat = Material.BLACK_STAINED_GLASS_PANE;

        // These buttons do not close the menu; the leaderboard button leaves it open until the
        // lookup finishes and the new inventory replaces it.
        Gui gui = new GuiBuilder()
                .title(Component.text("Select Leaderboard", NamedTextColor.GOLD))
                .rows(3)
                .border(borderMat)
                .set(10, createButtonItem(Material.DIAMOND_SWORD, Component.text("Top Hearts", NamedTextColor.RED)),
                        GuiAction.of(e -> openLeaderboard(player, LeaderboardService.LeaderboardType.TOP_HEARTS)))
                .set(11, createButtonItem(Material.IRON_SWORD, Component.text("Top Kills", NamedTextColor.GOLD)),
                        GuiAction.of(e -> openLeaderboard(player, LeaderboardService.LeaderboardType.TOP_KILLS)))
                .set(12, createButtonItem(Material.BLAZE_POWDER, Component.text("Top Streaks", NamedTextColor.YELLOW)),
                        GuiAction.of(e -> openLeaderboard(player, LeaderboardService.LeaderboardType.TOP_KILL_STREAK)))
                .set(14, createButtonItem(Material.TOTEM_OF_UNDYING, Component.text("Top Revives", NamedTextColor.GREEN)),
                        GuiAction.of(e -> openLeaderboard(player, LeaderboardService.LeaderboardType.TOP_REVIVES)))
                .set(15, createButtonItem(Material.SHIELD, Component.text("Top Survivors", NamedTextColor.AQUA)),
                        GuiAction.of(e -> openLeaderboard(player, LeaderboardService.LeaderboardType.TOP_SURVIVORS)))
                .set(22, createButtonItem(Material.ARROW, Component.text("Back", NamedTextColor.GRAY)),
                        GuiAction.of(e -> openMainMenu(player)))
                .build();

        guiListener.trackGui(gui);
        gui.open(player);
    }

    /**
     * Opens the leaderboard for a specific category.
     */
    public void openLeaderboard(Player player, LeaderboardService.LeaderboardType type) {
        // The future may complete off the main thread, so inventory building is handed to runTask.
        leaderboardService.getLeaderboard(type).thenAccept(entries -> {
            Bukkit.getScheduler().runTask(plugin, () -> {
                // The player may have left while the lookup ran.
                if (!player.isOnline()) return;

                Settings.GuiSettings guiSettings = configManager.getGuiSettings();
                Material borderMat = Material.matchMaterial(guiSettings.borderMaterial());
                if (borderMat == null) borderMat = Material.BLACK_STAINED_GLASS_PANE;

                Component title = guiSettings.leaderboardTitle().append(Component.text(" - " + type.getDisplayName(), NamedTextColor.YELLOW));

                GuiBuilder builder = new GuiBuilder()
                        .title(title)
                        .rows(6)
                        .border(borderMat);

                // Entries fill the inner seven columns of rows one to four: 10-16, 19-25, 28-34
                // and 37-43, at most 28 heads.
                int slot = 10;
                for (LeaderboardService.LeaderboardEntry entry : entries) {
                    // After slot 43 the step below lands on 46, so this check ends the loop before
                    // the bottom border row.
                    if (slot >= 44) break;
                    if (slot % 9 == 0) slot += 2;

                    // Looked up per entry on the main thread; the same name is used in the click
                    // command.
                    String playerName = leaderboardService.getUsername(entry.uuid());
                    Component displayName = Component.text("#" + entry.rank() + " ", NamedTextColor.GOLD)
                            .append(Component.text(playerName, NamedTextColor.WHITE));

                    List<Component> lore = new ArrayList<>();
                    lore.add(Component.text(type.getDisplayName() + ": ", NamedTextColor.GRAY)
                            .append(Component.text(entry.value(), NamedTextColor.GREEN)));
                    lore.add(Component.empty());
                    lore.add(Component.text("Click to view player profile.", NamedTextColor.DARK_GRAY, TextDecoration.ITALIC));

                    ItemStack head = createPlayerHead(entry.uuid(), displayName, lore);

                    // The action does not close the menu itself.
                    builder.set(slot, head, GuiAction.of(event -> player.performCommand("jalnovia stats " + playerName)));

                    slot++;
                    // Skip the right border column and the left border of the next row
                    if (slot % 9 == 8) slot += 2;
                }

                // Add a back button
                builder.set(49, createButtonItem(Material.ARROW, Component.text("Back", NamedTextColor.GRAY)),
                        GuiAction.of(e -> openLeaderboardCategory(player)));

                // Slot 49, the middle of the bottom border row, now holds the back button, since
                // the later set replaced the glass.
                Gui gui = builder.build();
                guiListener.trackGui(gui);
                gui.open(player);
            });
        }).exceptionally(ex -> {
            // Catches a failed lookup or a failure while scheduling; errors inside the scheduled
            // task are not seen here, and the player gets no menu.
            plugin.getComponentLogger().error("<red>Failed to load the {} leaderboard</red>", type.getDisplayName(), ex);
            return null;
        });
    }

    // === Helper Methods ===

    private ItemStack createButtonItem(Material material, Component displayName, Component... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(displayName);
            // With no lore arguments this sets an empty lore list.
            meta.lore(List.of(lore));
            // Hides attribute lines such as weapon damage on sword buttons.
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack createPlayerHead(UUID uuid, Component displayName, List<Component> lore) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        if (meta != null) {
            // Only the UUID is needed for the head to show that player's skin.
            meta.setOwningPlayer(Bukkit.getOfflinePlayer(uuid));
            meta.displayName(displayName);
            meta.lore(lore);
            head.setItemMeta(meta);
        }
        return head;
    }
}
