// Stand-in for Paper's API (not the product): written from what JalnoVia calls, for the stand-in server.
package org.bukkit.entity;

import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.kyori.adventure.text.Component;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import standin.StandinServer;

/**
 * A player of the stand-in server. The same object stays for the name across sessions, keeping
 * its health, inventory and effects as a server's player data would; it records what it receives.
 */
public class Player implements HumanEntity, OfflinePlayer {
    private final StandinServer server;
    private final String name;
    private final UUID uuid;
    private final Set<String> permissions = ConcurrentHashMap.newKeySet();
    private final AttributeInstance maxHealth = new AttributeInstance(20);
    private final Map<PotionEffectType, PotionEffect> effects = new ConcurrentHashMap<>();
    private final Inventory inventory = new Inventory(null, 36, Component.text("Inventory"));
    private final Location location;
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final List<String> titles = new CopyOnWriteArrayList<>();
    private final List<String> sounds = new CopyOnWriteArrayList<>();
    private volatile double health = 20;
    private volatile GameMode gameMode = GameMode.SURVIVAL;
    private volatile boolean online;
    private volatile boolean dead;
    private volatile boolean invulnerable;
    private volatile String banReason;
    private volatile Instant banExpiry;
    private volatile Player killer;
    private volatile InventoryView view;

    /** Host side: a player known by name, with the offline-mode UUID. */
    public Player(StandinServer server, String name) {
        this.server = server;
        this.name = name;
        this.uuid = StandinServer.offlineUuid(name);
        this.location = new Location(server.world(), 0, 64, 0);
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean hasPermission(String permission) {
        return permissions.contains(permission) || server.permissionDefault(permission);
    }

    public Player getKiller() {
        return killer;
    }

    /**
     * Only MAX_HEALTH is backed here, and any other attribute gives null; Paper gives players an
     * instance for their other attributes too.
     */
    public AttributeInstance getAttribute(Attribute attribute) {
        return attribute == Attribute.MAX_HEALTH ? maxHealth : null;
    }

    public double getHealth() {
        return Math.min(health, maxHealth.getValue());
    }

    public void setHealth(double value) {
        if (value < 0 || value > maxHealth.getValue()) {
            throw new IllegalArgumentException("Health must be between 0 and " + maxHealth.getValue() + ", not " + value);
        }
        health = value;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode mode) {
        gameMode = mode;
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return List.copyOf(effects.values());
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean value) {
        invulnerable = value;
    }

    /** Bans the player (a null expiry is permanent); it does not kick. */
    public void ban(String reason, Instant expires, String source) {
        banReason = reason == null ? "Banned" : reason;
        banExpiry = expires;
        server.log().info("{} was banned by {}: {}", name, source, banReason);
    }

    public boolean isBanned() {
        Instant expiry = banExpiry;
        return banReason != null && (expiry == null || expiry.isAfter(Instant.now()));
    }

    /** Disconnects the player, firing PlayerQuitEvent. */
    public void kick(Component reason) {
        server.kick(this, reason);
    }

    /**
     * Only records the sound's name and ignores place, volume and pitch, unlike Paper, which plays
     * it to the player.
     */
    public void playSound(Location at, Sound sound, float volume, float pitch) {
        sounds.add(sound.name());
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        String text = title + " / " + subtitle;
        titles.add(text);
        server.log().info("[title to {}] {}", name, text);
    }

    @Override
    public void sendMessage(Component message) {
        String text = StandinServer.plain(message);
        record(text);
        server.log().info("[to {}] {}", name, text);
    }

    /** Runs a command line (without the slash) as this player. */
    public boolean performCommand(String command) {
        return server.dispatch(this, command);
    }

    /** Closes the menu on screen first, as a server does. */
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        view = new InventoryView(this, top, inventory);
        return view;
    }

    /** The open menu, or null when none is open. */
    public InventoryView getOpenInventory() {
        return view;
    }

    @Override
    public void closeInventory() {
        InventoryView closed = view;
        view = null;
        if (closed != null) server.getPluginManager().callEvent(new InventoryCloseEvent(closed));
    }

    /** The player's own 36 slots (0-8 the hot bar). */
    public Inventory getInventory() {
        return inventory;
    }

    // Host side below: the server's hooks and the record of what the player received.

    public void setOnline(boolean value) {
        online = value;
        if (!value) view = null;
    }

    public boolean isDead() {
        return dead;
    }

    /** Dies, killed by a player or (null) not. */
    public void die(Player by) {
        killer = by;
        dead = true;
        health = 0;
    }

    /** Alive again at full health. */
    public void respawn() {
        dead = false;
        killer = null;
        health = maxHealth.getValue();
    }

    public void grant(String permission) {
        permissions.add(permission);
    }

    /** Adds a message (as plain text) to the record without logging it. */
    public void record(String text) {
        messages.add(text);
    }

    public List<String> messages() {
        return messages;
    }

    public List<String> titles() {
        return titles;
    }

    public List<String> sounds() {
        return sounds;
    }
}
