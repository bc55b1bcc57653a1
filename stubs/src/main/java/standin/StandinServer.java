// Stand-in for the host server (not the product): runs JalnoVia in memory the way Paper would.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.luckperms.api.LuckPerms;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.Yaml;
import standin.luckperms.LuckPermsStandin;

/**
 * An in-memory server hosting the plug-in whose plugin.yml is on the class path, with the hook
 * plug-ins chosen at start. It has one main thread; every action runs there and returns once the
 * server has settled (main queue empty, no thread of the server busy, common pool quiet).
 */
public final class StandinServer implements Server {
    private static final AtomicInteger SERVERS = new AtomicInteger();
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]+)%");

    private final Logger log = LoggerFactory.getLogger("Server");
    private final Path folder;
    private final Set<String> hooks;
    private final ThreadGroup group = new ThreadGroup("standin-" + SERVERS.incrementAndGet());
    private final ExecutorService mainThread = Executors.newSingleThreadExecutor(r -> thread(r, "Server thread"));
    private final ExecutorService asyncThreads = Executors.newCachedThreadPool(r -> thread(r, "Server async"));
    private final AtomicInteger queued = new AtomicInteger();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler(this::queue, asyncThreads);
    private final World world = new World("world");
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final Map<String, PlaceholderExpansion> expansions = new ConcurrentHashMap<>();
    private final Map<String, String> permissionDefaults = new ConcurrentHashMap<>();
    private final Map<Player, int[]> seen = new ConcurrentHashMap<>();
    private final List<String> consoleMessages = new CopyOnWriteArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String permission) {
            // Every permission is granted to the console here, even one whose plugin.yml default
            // is false; in Bukkit the console is an operator, so it gets op-default permissions
            // but not false-default ones it was never given.
            return true;
        }

        @Override
        public void sendMessage(Component message) {
            consoleMessages.add(plain(message));
            log.info("[to console] {}", plain(message));
        }
    };
    private volatile Thread serverThread;
    private volatile PluginDescriptionFile loading;
    private volatile JavaPlugin plugin;
    private Bank bank;
    private LuckPermsStandin luckPerms;

    private StandinServer(Path folder, Set<String> hooks) {
        this.folder = folder;
        this.hooks = hooks;
    }

    /**
     * Starts a server in the folder with the hook plug-ins named (any of "PlaceholderAPI",
     * "Vault", "LuckPerms"), then loads and enables the plug-in from plugin.yml.
     */
    public static StandinServer start(Path folder, String... hookPlugins) {
        Set<String> hooks = Set.of(hookPlugins);
        if (!Set.of("PlaceholderAPI", "Vault", "LuckPerms").containsAll(hooks)) {
            throw new IllegalArgumentException("unknown hook plug-in in " + hooks);
        }
        StandinServer server = new StandinServer(folder, hooks);
        Bukkit.setServer(server);
        try {
            server.call(() -> {
                server.enable();
                return null;
            });
        } catch (RuntimeException e) {
            server.stop();
            throw e;
        }
        return server;
    }

    private Thread thread(Runnable task, String name) {
        Thread thread = new Thread(group, task, name);
        thread.setDaemon(true);
        if (name.equals("Server thread")) serverThread = thread;
        return thread;
    }

    private void enable() throws IOException, ReflectiveOperationException {
        Files.createDirectories(folder.resolve("plugins"));
        if (hooks.contains("PlaceholderAPI")) enableHook("PlaceholderAPI");
        if (hooks.contains("Vault")) {
            bank = new Bank();
            servicesManager.register(Economy.class, bank);
            enableHook("Vault");
        }
        if (hooks.contains("LuckPerms")) {
            luckPerms = new LuckPermsStandin();
            luckPerms.register();
            servicesManager.register(LuckPerms.class, luckPerms.api());
            enableHook("LuckPerms");
        }
        loadPlugin();
    }

    private void enableHook(String name) {
        pluginManager.setEnabled(name, true);
        log.info("Enabled {} (stand-in)", name);
    }

    /** Loads the plug-in like Paper: plugin.yml, its main class, data folder, onEnable. */
    @SuppressWarnings("unchecked")
    private void loadPlugin() throws IOException, ReflectiveOperationException {
        Map<String, Object> yaml;
        try (InputStream in = StandinServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("no plugin.yml on the class path");
            yaml = new Yaml().load(in);
        }
        if (yaml.get("permissions") instanceof Map<?, ?> permissions) {
            permissions.forEach((node, entry) -> {
                Object value = entry instanceof Map<?, ?> map ? map.get("default") : null;
                permissionDefaults.put(String.valueOf(node), String.valueOf(value).toLowerCase(Locale.ROOT));
            });
        }
        PluginDescriptionFile description = new PluginDescriptionFile(yaml);
        log.info("Loading {} v{}", description.getName(), description.getVersion());
        loading = description;
        try {
            plugin = (JavaPlugin) Class.forName(description.getMain(), true, StandinServer.class.getClassLoader())
                    .getDeclaredConstructor().newInstance();
        } finally {
            loading = null;
        }
        log.info("Enabling {} v{}", description.getName(), description.getVersion());
        pluginManager.setEnabled(plugin.getName(), true);
        try {
            plugin.onEnable();
        } catch (Throwable e) {
            log.error("Error occurred while enabling " + plugin.getName(), e);
            disablePlugin();
        }
    }

    private void disablePlugin() {
        if (plugin == null || !pluginManager.isPluginEnabled(plugin.getName())) return;
        log.info("Disabling {}", plugin.getName());
        try {
            plugin.onDisable();
        } catch (Throwable e) {
            log.error("Error occurred while disabling " + plugin.getName(), e);
        }
        scheduler.cancelTasks(plugin);
        pluginManager.setEnabled(plugin.getName(), false);
    }

    /** Disables the plug-in, then the hooks (LuckPerms leaves LuckPermsProvider), and ends the threads. */
    public void stop() {
        if (mainThread.isShutdown()) return;
        call(() -> {
            disablePlugin();
            for (String hook : List.of("LuckPerms", "Vault", "PlaceholderAPI")) {
                if (!pluginManager.isPluginEnabled(hook)) continue;
                if (hook.equals("LuckPerms")) luckPerms.unregister();
                pluginManager.setEnabled(hook, false);
                log.info("Disabled {}", hook);
            }
            expansions.clear();
            players.values().forEach(p -> p.setOnline(false));
            return null;
        });
        mainThread.shutdown();
        asyncThreads.shutdown();
        try {
            mainThread.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        log.info("Server stopped");
    }

    // ---- threads ----

    private void queue(Runnable task) {
        queued.incrementAndGet();
        mainThread.execute(() -> {
            try {
                task.run();
            } catch (Throwable e) {
                log.error("Exception on the main thread", e);
            } finally {
                queued.decrementAndGet();
            }
        });
    }

    /** Runs the action on the main thread and waits for it, without settling. */
    private <T> T run(Callable<T> action) {
        FutureTask<T> future = new FutureTask<>(action);
        if (Thread.currentThread() == serverThread) {
            future.run();
        } else {
            queued.incrementAndGet();
            mainThread.execute(() -> {
                try {
                    future.run();
                } finally {
                    queued.decrementAndGet();
                }
            });
        }
        try {
            return future.get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /** Runs the action on the main thread, then waits until the server has settled. */
    private <T> T call(Callable<T> action) {
        try {
            return run(action);
        } finally {
            if (Thread.currentThread() != serverThread) settle();
        }
    }

    /** Waits (15 s at most) until the server is idle twice in a row, 20 ms apart. */
    private void settle() {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
        for (int quiet = 0; quiet < 2; quiet = idle() ? quiet + 1 : 0) {
            if (System.nanoTime() > deadline) {
                log.warn("The server did not settle within 15 s; busy: {}", busy());
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private boolean idle() {
        return busy().isEmpty();
    }

    /** What keeps the server from being idle: queued tasks, the common pool, busy threads. */
    private List<String> busy() {
        List<String> busy = new ArrayList<>();
        if (queued.get() > 0) busy.add(queued.get() + " queued task(s)");
        if (!ForkJoinPool.commonPool().isQuiescent()) busy.add("the common pool");
        Thread[] threads = new Thread[group.activeCount() + 16];
        int count = group.enumerate(threads, true);
        for (int i = 0; i < count; i++) {
            Thread.State state = threads[i].getState();
            if (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED) busy.add(threads[i].getName() + " " + state);
        }
        return busy;
    }

    // ---- console actions ----

    /** The player joins; returns the Player, or null when banned (refused). */
    public Player join(String name) {
        return call(() -> {
            Player player = players.computeIfAbsent(key(name), k -> new Player(this, name));
            if (player.isOnline()) throw new IllegalStateException(name + " is online already");
            if (player.isBanned()) {
                log.info("{} was refused: banned", name);
                return null;
            }
            player.setOnline(true);
            if (bank != null) bank.open(player.getUniqueId());
            log.info("{} joined the game", player.getName());
            pluginManager.callEvent(new PlayerJoinEvent(player));
            return player;
        });
    }

    public void quit(String name) {
        call(() -> {
            disconnect(online(name), "left the game");
            return null;
        });
    }

    /** Kicks the player (Player.kick): the quit event fires, the player goes offline. */
    public void kick(Player player, Component reason) {
        if (!player.isOnline()) return;
        player.record("[kicked] " + plain(reason));
        // No PlayerKickEvent fires before the quit, unlike Paper, where listeners can cancel a
        // kick or change it through that event; here a kick of an online player always goes
        // through.
        disconnect(player, "was kicked: " + plain(reason));
    }

    private void disconnect(Player player, String how) {
        log.info("{} {}", player.getName(), how);
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.setOnline(false);
    }

    /** The victim is killed by the killer: EntityDeathEvent with the killer set. */
    public void kill(String killer, String victim) {
        call(() -> {
            Player by = online(killer);
            Player dying = online(victim);
            dying.die(by);
            log.info("{} was slain by {}", dying.getName(), by.getName());
            // Only EntityDeathEvent fires here, with the player as the entity; Paper fires
            // PlayerDeathEvent, a subclass of it, for a dying player, so a listener registered for
            // PlayerDeathEvent alone is not reached.
            pluginManager.callEvent(new EntityDeathEvent(dying));
            return null;
        });
    }

    /** The player dies with no killer. */
    public void die(String name) {
        call(() -> {
            Player dying = online(name);
            dying.die(null);
            log.info("{} died", dying.getName());
            // As in kill, this is a plain EntityDeathEvent, not Paper's PlayerDeathEvent.
            pluginManager.callEvent(new EntityDeathEvent(dying));
            return null;
        });
    }

    /** The player is alive again at full health, then PlayerRespawnEvent fires. */
    public void respawn(String name) {
        call(() -> {
            Player player = online(name);
            player.respawn();
            log.info("{} respawned", player.getName());
            pluginManager.callEvent(new PlayerRespawnEvent(player));
            return null;
        });
    }

    /** Grants a permission to the player (known or not yet). */
    public void perm(String name, String node) {
        call(() -> {
            players.computeIfAbsent(key(name), k -> new Player(this, name)).grant(node);
            log.info("{} was given {}", name, node);
            return null;
        });
    }

    /**
     * The player ("console" for the console) types /line; returns the messages the sender got
     * until the server settled.
     */
    public List<String> cmd(String name, String line) {
        CommandSender sender = name.equalsIgnoreCase("console") ? console : online(name);
        List<String> inbox = sender == console ? consoleMessages : ((Player) sender).messages();
        int before = inbox.size();
        call(() -> {
            dispatch(sender, line);
            return null;
        });
        return List.copyOf(inbox.subList(before, inbox.size()));
    }

    /** Runs a command line as the sender (on the main thread); false if there is no such command. */
    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.strip().replaceFirst("^/", "").split("\\s+");
        String label = words[0].toLowerCase(Locale.ROOT);
        log.info("{} issued server command: /{}", sender.getName(), line.strip().replaceFirst("^/", ""));
        PluginCommand command = findCommand(label);
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command: " + label, NamedTextColor.RED));
            return false;
        }
        if (command.getPermission() != null && !sender.hasPermission(command.getPermission())) {
            sender.sendMessage(Component.text("You do not have permission to use this command.", NamedTextColor.RED));
            return true;
        }
        boolean done;
        try {
            done = command.getExecutor() != null
                    && command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length));
        } catch (Throwable e) {
            log.error("Unhandled exception executing /" + line + " in " + plugin.getName(), e);
            sender.sendMessage(Component.text("An internal error occurred while performing this command.", NamedTextColor.RED));
            return true;
        }
        if (!done && command.getUsage() != null) {
            for (String usage : command.getUsage().replace("<command>", label).split("\n")) {
                sender.sendMessage(Component.text(usage));
            }
        }
        return true;
    }

    private PluginCommand findCommand(String label) {
        if (plugin == null || !pluginManager.isPluginEnabled(plugin.getName())) return null;
        for (String name : plugin.getDescription().getCommands().keySet()) {
            PluginCommand command = plugin.getCommand(name);
            if (name.equalsIgnoreCase(label) || command.getAliases().stream().anyMatch(label::equalsIgnoreCase)) return command;
        }
        return null;
    }

    /** Clicks a raw slot of the open menu; returns whether the click was cancelled. */
    public boolean click(String name, int rawSlot) {
        return call(() -> {
            InventoryClickEvent event = new InventoryClickEvent(openView(name, rawSlot), rawSlot);
            pluginManager.callEvent(event);
            return event.isCancelled();
        });
    }

    /** Drags an item over a raw slot of the open menu; returns whether the drag was cancelled. */
    public boolean drag(String name, int rawSlot) {
        return call(() -> {
            InventoryDragEvent event = new InventoryDragEvent(openView(name, rawSlot));
            pluginManager.callEvent(event);
            return event.isCancelled();
        });
    }

    private InventoryView openView(String name, int rawSlot) {
        InventoryView view = online(name).getOpenInventory();
        if (view == null) throw new IllegalStateException(name + " has no menu open");
        int slots = view.getTopInventory().getSize() + 36;
        if (rawSlot < 0 || rawSlot >= slots) throw new IllegalArgumentException("slot " + rawSlot + " is not in 0-" + (slots - 1));
        return view;
    }

    /**
     * Gives the player an item of the material, in the first empty inventory slot (returned);
     * keyValue ("jalnovia:custom_item_id=soul_fragment", or null) is stored as a STRING in its
     * persistent data.
     */
    public int give(String name, String material, String keyValue) {
        return call(() -> {
            Player player = online(name);
            Material type = Material.matchMaterial(material);
            if (type == null || type == Material.AIR) throw new IllegalArgumentException("unknown material " + material);
            ItemStack item = new ItemStack(type);
            if (keyValue != null) {
                int equals = keyValue.indexOf('=');
                if (equals < 1) throw new IllegalArgumentException("expected KEY=VALUE, not " + keyValue);
                ItemMeta meta = item.getItemMeta();
                meta.getPersistentDataContainer().set(NamespacedKey.fromString(keyValue.substring(0, equals)),
                        PersistentDataType.STRING, keyValue.substring(equals + 1));
                item.setItemMeta(meta);
            }
            int slot = player.getInventory().firstEmpty();
            if (slot < 0) throw new IllegalStateException(name + "'s inventory is full");
            player.getInventory().setItem(slot, item);
            log.info("Gave {} {} (slot {})", player.getName(), describe(item), slot);
            return slot;
        });
    }

    /**
     * Lays copies of the player's inventory slots (9, row by row; "-" for empty) in a crafting
     * grid and fires PrepareItemCraftEvent; returns the result shown, or null.
     */
    public ItemStack craft(String name, String... slots) {
        if (slots.length != 9) throw new IllegalArgumentException("a crafting grid takes 9 slots, not " + slots.length);
        return call(() -> {
            Inventory inventory = online(name).getInventory();
            ItemStack[] matrix = new ItemStack[9];
            for (int i = 0; i < 9; i++) {
                ItemStack item = slots[i].equals("-") ? null : inventory.getItem(Integer.parseInt(slots[i]));
                matrix[i] = item == null ? null : item.clone();
            }
            CraftingInventory grid = new CraftingInventory(matrix);
            pluginManager.callEvent(new PrepareItemCraftEvent(grid));
            return grid.getResult();
        });
    }

    /** What PlaceholderAPI makes of the text for the player. */
    public String papi(String name, String text) {
        return call(() -> {
            if (!pluginManager.isPluginEnabled("PlaceholderAPI")) throw new IllegalStateException("PlaceholderAPI is not on this server");
            Player known = players.get(key(name));
            OfflinePlayer player = known != null ? known : getOfflinePlayer(name);
            Matcher matcher = PLACEHOLDER.matcher(text);
            StringBuilder result = new StringBuilder();
            while (matcher.find()) {
                PlaceholderExpansion expansion = expansions.get(matcher.group(1).toLowerCase(Locale.ROOT));
                String value = expansion == null ? null : expansion.onRequest(player, matcher.group(2));
                matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : value));
            }
            return matcher.appendTail(result).toString();
        });
    }

    /** Lets ticks of the server clock pass, tick by tick, running the tasks due. */
    public void waitTicks(long ticks) {
        try {
            // The scheduler's clock moves only in this loop, one tick per main-thread run; unlike
            // Paper, which ticks about 20 times a second on its own, delayed and repeating tasks
            // do not advance between calls of waitTicks.
            for (long i = 0; i < ticks; i++) {
                run(() -> {
                    scheduler.tick();
                    return null;
                });
            }
        } finally {
            settle();
        }
    }

    /** What the player sees (messages and titles since the last look), and the items in the world. */
    public String look(String name) {
        return call(() -> {
            Player p = known(name);
            double max = p.getAttribute(Attribute.MAX_HEALTH).getValue();
            StringBuilder b = new StringBuilder();
            b.append(p.getName()).append(": ").append(number(max / 2)).append(" hearts, health ").append(number(p.getHealth()))
                    .append(" / ").append(number(max)).append(", ").append(p.getGameMode())
                    .append(p.isOnline() ? ", online" : ", offline").append(p.isBanned() ? ", banned" : "").append(p.isDead() ? ", dead" : "");
            List<String> effects = p.getActivePotionEffects().stream()
                    .map(e -> e.getType() + (e.isInfinite() ? " (infinite)" : " (" + e.getDuration() + " ticks)")).toList();
            b.append("\n  effects: ").append(effects.isEmpty() ? "none" : String.join(", ", effects));
            b.append("\n  invulnerable: ").append(p.isInvulnerable());
            InventoryView view = p.getOpenInventory();
            b.append("\n  menu: ").append(view == null ? "none" : "\"" + plain(view.title()) + "\"");
            if (view != null) slots(b, view.getTopInventory());
            int[] marks = seen.computeIfAbsent(p, k -> new int[2]);
            lines(b, "messages", p.messages().subList(marks[0], p.messages().size()));
            lines(b, "titles", p.titles().subList(marks[1], p.titles().size()));
            marks[0] = p.messages().size();
            marks[1] = p.titles().size();
            lines(b, "sounds", p.sounds());
            b.append("\n  inventory:");
            slots(b, p.getInventory());
            if (bank != null) b.append("\n  balance: ").append(number(bank.balance(p.getUniqueId())));
            if (luckPerms != null) lines(b, "LuckPerms nodes", luckPerms.describe(p.getUniqueId()));
            Map<String, Integer> drops = new LinkedHashMap<>();
            for (World.Drop drop : world.drops()) drops.merge(describe(drop.item()) + "\n  lying at " + drop.location(), 1, Integer::sum);
            b.append("\nitems in the world:").append(drops.isEmpty() ? " none" : "");
            drops.forEach((drop, count) -> b.append("\n  ").append(count > 1 ? count + " x " : "").append(drop.replace("\n", "\n  ")));
            return b.toString();
        });
    }

    private static void lines(StringBuilder b, String heading, List<String> lines) {
        b.append("\n  ").append(heading).append(":").append(lines.isEmpty() ? " none" : "");
        lines.forEach(line -> b.append("\n    ").append(line));
    }

    /** Non-empty slots, equal items grouped: "[0,1,2] BLACK_STAINED_GLASS_PANE ''". */
    private static void slots(StringBuilder b, Inventory inventory) {
        Map<String, List<Integer>> bySlot = new LinkedHashMap<>();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) bySlot.computeIfAbsent(describe(item), d -> new ArrayList<>()).add(slot);
        }
        if (bySlot.isEmpty()) b.append(" empty");
        bySlot.forEach((item, where) -> b.append("\n    ").append(where.toString().replace(" ", "")).append(' ')
                .append(item.replace("\n", "\n      ")));
    }

    /** An item as text: material, amount, "name", persistent data, model data, owner; lore lines below. */
    public static String describe(ItemStack item) {
        StringBuilder b = new StringBuilder(item.getType().name());
        if (item.getAmount() != 1) b.append(" x").append(item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (!item.hasItemMeta() || meta == null) return b.toString();
        if (meta.displayName() != null) b.append(" '").append(plain(meta.displayName())).append("'");
        PersistentDataContainer data = meta.getPersistentDataContainer();
        for (NamespacedKey key : data.getKeys()) b.append(" {").append(key).append('=').append(data.get(key, PersistentDataType.STRING)).append('}');
        if (meta.hasCustomModelData()) b.append(" model=").append(meta.getCustomModelData());
        if (meta instanceof SkullMeta skull && skull.getOwningPlayer() != null) b.append(" owner=").append(skull.getOwningPlayer().getName());
        if (meta.lore() != null) meta.lore().forEach(line -> b.append("\n  | ").append(plain(line)));
        return b.toString();
    }

    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    // ---- direct access for tests ----

    /** The online or last-known player of that name, or null. */
    public Player player(String name) {
        return players.get(key(name));
    }

    public World world() {
        return world;
    }

    /** The player's Vault balance (0 without an account). */
    public double balance(String name) {
        Player player = player(name);
        return bank == null || player == null ? 0 : bank.balance(player.getUniqueId());
    }

    /** The LuckPerms stand-in, or null when LuckPerms is not on this server. */
    public LuckPermsStandin luckPerms() {
        return luckPerms;
    }

    /** The loaded plug-in. */
    public Plugin plugin() {
        return plugin;
    }

    // ---- what the API asks of the server ----

    public Logger log() {
        return log;
    }

    /** The description of the plug-in being created (asked by JavaPlugin's constructor). */
    public PluginDescriptionFile loadingDescription() {
        if (loading == null) throw new IllegalStateException("plug-ins are created by the server only");
        return loading;
    }

    public File pluginFolder(String name) {
        return folder.resolve("plugins").resolve(name).toFile();
    }

    /** Whether a permission nobody granted is on by its plugin.yml default (players are not op). */
    public boolean permissionDefault(String permission) {
        String value = permissionDefaults.getOrDefault(permission, "op");
        // No player is ever an operator here, so a node whose default is op is off for every
        // player, and so is a node that plugin.yml does not declare, since it falls back to op as
        // in Bukkit.
        return value.equals("true") || value.equals("not op") || value.equals("!op") || value.equals("notop");
    }

    /** Registers a PlaceholderAPI expansion when PlaceholderAPI is enabled. */
    public boolean registerExpansion(PlaceholderExpansion expansion) {
        if (!pluginManager.isPluginEnabled("PlaceholderAPI")) return false;
        expansions.put(expansion.getIdentifier().toLowerCase(Locale.ROOT), expansion);
        log.info("PlaceholderAPI: registered expansion {} v{}", expansion.getIdentifier(), expansion.getVersion());
        return true;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Player getPlayer(UUID uuid) {
        return players.values().stream().filter(p -> p.isOnline() && p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    public Player getPlayerExact(String name) {
        Player player = players.get(key(name));
        return player != null && player.isOnline() ? player : null;
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst()
                .map(p -> (OfflinePlayer) p).orElse(new Unknown(uuid, null));
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = players.get(key(name));
        // For a name never seen, this always uses the offline-mode UUID; an online-mode Paper
        // server would look up the name's profile instead.
        return player != null ? player : new Unknown(offlineUuid(name), name);
    }

    /** Sends the message to every online player and the console log; returns the number of players. */
    public int broadcast(Component message) {
        String text = plain(message);
        log.info("[broadcast] {}", text);
        List<Player> online = players.values().stream().filter(Player::isOnline).toList();
        online.forEach(p -> p.record(text));
        return online.size();
    }

    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("size must be 9, 18, ... 54, not " + size);
        return new Inventory(owner, size, title);
    }

    // ---- helpers ----

    /** The offline-mode UUID of a name. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    private Player known(String name) {
        Player player = players.get(key(name));
        if (player == null) throw new IllegalArgumentException("unknown player " + name);
        return player;
    }

    private Player online(String name) {
        Player player = known(name);
        if (!player.isOnline()) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    /** A player this server has never seen. */
    private record Unknown(UUID getUniqueId, String getName) implements OfflinePlayer {
        @Override
        public boolean isOnline() {
            return false;
        }
    }

    /** Vault's economy here: an account per player, opened at first join. */
    private static final class Bank implements Economy {
        private final Map<UUID, Double> accounts = new ConcurrentHashMap<>();

        void open(UUID uuid) {
            accounts.putIfAbsent(uuid, 0.0);
        }

        double balance(UUID uuid) {
            return accounts.getOrDefault(uuid, 0.0);
        }

        @Override
        public boolean hasAccount(OfflinePlayer player) {
            return accounts.containsKey(player.getUniqueId());
        }

        @Override
        public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
            if (amount < 0) return new EconomyResponse(0, balance(player.getUniqueId()), "Cannot deposit negative funds");
            if (!hasAccount(player)) return new EconomyResponse(0, 0, "No account for " + player.getName());
            return new EconomyResponse(amount, accounts.merge(player.getUniqueId(), amount, Double::sum), null);
        }
    }
}
