// Stand-in game server: holds players, worlds, plug-in, scheduler and command map, and runs typed lines as the game would.
package standin.server;

import io.papermc.paper.chat.ChatRenderer;
import io.papermc.paper.event.player.AsyncChatEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.WorldType;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;
import standin.packets.PacketBridge;

/**
 * Unlike a real server, nothing here runs by a clock. Each line passed to handle fires its events
 * at once and is followed by one tick of the scheduler, worlds and players. Players, worlds,
 * operators and permissions live only in memory, and only the list of seen players is written to
 * disk.
 */
public class StandInServer implements Server {
    static {
        // With one or two processors CompletableFuture would start a thread per task, which no one can wait for.
        // Too late where the pool has started before this class (Maven's own JVM): .mvn/jvm.config sets it there.
        if (System.getProperty("java.util.concurrent.ForkJoinPool.common.parallelism") == null) {
            System.setProperty("java.util.concurrent.ForkJoinPool.common.parallelism", "4");
        }
    }

    final File folder;
    final PrintStream out;
    final StandInPluginManager pluginManager = new StandInPluginManager();
    final StandInScheduler scheduler = new StandInScheduler();
    final StandInScoreboard.Manager scoreboardManager = new StandInScoreboard.Manager();
    final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    final Map<UUID, StandInPlayer> players = new LinkedHashMap<>();
    // Every player who has come to log in, by id, kept across restarts in usercache.txt in the server folder.
    final Map<UUID, String> seen = new LinkedHashMap<>();
    final Set<UUID> ops = new HashSet<>();
    final Map<UUID, Set<String>> permissions = new HashMap<>();
    final Map<String, Command> knownCommands = new HashMap<>();
    private final CommandMap commandMap = () -> knownCommands;
    private final Console console = new Console();
    private Thread primaryThread;
    private JavaPlugin plugin;

    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
    }

    public void start() {
        folder.mkdirs();
        try {
            if (userCache().exists()) {
                for (String line : Files.readAllLines(userCache().toPath())) {
                    String[] idAndName = line.split(" ", 2);
                    seen.put(UUID.fromString(idAndName[0]), idAndName[1]);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Bukkit.setServer(this);
        primaryThread = Thread.currentThread();
        // Like Paper, only the main world loads by itself; other world folders wait for a plug-in.
        createWorld(new WorldCreator("world").type(WorldType.FLAT));
        // Other plug-ins' jars in plugins/ are listed and enabled under the name in their plugin.yml,
        // before Bookshelf as its softdepend asks, without running their code.
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            try (JarFile jarFile = new JarFile(jar)) {
                JarEntry entry = jarFile.getJarEntry("plugin.yml");
                if (entry == null) {
                    continue;
                }
                Map<String, Object> yml = new Yaml().load(jarFile.getInputStream(entry));
                JavaPlugin other = new JavaPlugin() { };
                Method init = JavaPlugin.class.getDeclaredMethod("init", Server.class, PluginDescriptionFile.class, File.class, Logger.class);
                init.setAccessible(true);
                init.invoke(other, this, new PluginDescriptionFile((String) yml.get("name"), String.valueOf(yml.get("version")), String.valueOf(yml.get("main"))),
                        new File(folder, "plugins/" + yml.get("name")), logger((String) yml.get("name")));
                Method enable = JavaPlugin.class.getDeclaredMethod("setEnabled", boolean.class);
                enable.setAccessible(true);
                enable.invoke(other, true);
                pluginManager.plugins.add(other);
            } catch (IOException | ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot list the plug-in in " + jar, e);
            }
        }
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            Map<String, Object> yml = new Yaml().load(in);
            PluginDescriptionFile description = new PluginDescriptionFile((String) yml.get("name"), String.valueOf(yml.get("version")), (String) yml.get("main"));
            plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
            Method init = JavaPlugin.class.getDeclaredMethod("init", Server.class, PluginDescriptionFile.class, File.class, Logger.class);
            init.setAccessible(true);
            init.invoke(plugin, this, description, new File(folder, "plugins/" + description.getName()), logger(description.getName()));
            pluginManager.plugins.add(plugin);
            plugin.onLoad();
            setEnabled(true);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load the plug-in named in plugin.yml", e);
        }
        settle();
    }

    public void stop() {
        for (StandInPlayer player : onlinePlayers()) {
            player.kick(Component.text("Server closed"));
        }
        awaitQuiet();
        // Only the main plug-in is disabled here; the others listed from plugins/ stay enabled,
        // unlike a real shutdown, which disables every plug-in.
        setEnabled(false);
        scheduler.async.shutdownNow();
    }

    private void setEnabled(boolean enabled) {
        try {
            Method method = JavaPlugin.class.getDeclaredMethod("setEnabled", boolean.class);
            method.setAccessible(true);
            method.invoke(plugin, enabled);
        } catch (ReflectiveOperationException e) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while " + (enabled ? "enabling " : "disabling ") + plugin, e.getCause());
        }
        if (!enabled) {
            scheduler.cancelTasks(plugin);
        }
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + name + "] " + record.getLevel() + ": " + getFormatter().formatMessage(record));
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace();
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        logger.getHandlers()[0].setFormatter(new java.util.logging.SimpleFormatter());
        return logger;
    }

    public Player player(String name) {
        return getPlayerExact(name);
    }

    // Runs one typed line, then waits for quiet, runs one tick and waits again.
    public void handle(String line) {
        String[] words = line.trim().split(" ", 3);
        String rest = words.length > 1 ? line.trim().substring(words[0].length() + 1) : "";
        switch (words[0]) {
            case "" -> {
            }
            case "join" -> {
                // join NAME [op] [ADDRESS]
                String[] options = words.length > 2 ? words[2].split(" ") : new String[0];
                boolean op = options.length > 0 && options[0].equals("op");
                join(words[1], op, options.length > (op ? 1 : 0) ? options[options.length - 1] : "127.0.0.1");
            }
            case "quit" -> online(words[1]).quit(Component.text(words[1] + " left the game", NamedTextColor.YELLOW));
            case "op" -> ops.add(getOfflinePlayer(words[1]).getUniqueId());
            case "perm" -> permissions.computeIfAbsent(getOfflinePlayer(words[1]).getUniqueId(), key -> new HashSet<>()).add(rest.substring(rest.indexOf(' ') + 1).toLowerCase(Locale.ROOT));
            case "tick" -> {
                for (int i = 1; i < (words.length > 1 ? Integer.parseInt(words[1]) : 1); i++) {
                    settle();
                }
            }
            case "stop" -> {
                stop();
                return;
            }
            case "console" -> dispatchCommand(console, rest.substring(1));
            default -> act(online(words[0]), words.length > 1 ? words[1] : "", words.length > 2 ? words[2] : "");
        }
        settle();
    }

    private StandInPlayer online(String name) {
        StandInPlayer player = (StandInPlayer) getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private void settle() {
        awaitQuiet();
        tick();
        awaitQuiet();
    }

    private void awaitQuiet() {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        do {
            ForkJoinPool.commonPool().awaitQuiescence(10, TimeUnit.SECONDS);
            scheduler.awaitIdle(deadline);
        } while ((!ForkJoinPool.commonPool().isQuiescent() || scheduler.busy()) && System.nanoTime() < deadline);
    }

    private void tick() {
        scheduler.tick();
        worlds.values().forEach(StandInWorld::tick);
        for (StandInPlayer player : List.copyOf(onlinePlayers())) {
            player.tick();
        }
    }

    // Runs an event that the game fires off the main thread, and waits for it.
    private void callAsync(org.bukkit.event.Event event) {
        try {
            scheduler.async.submit(() -> pluginManager.callEvent(event)).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void join(String name, boolean op, String address) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        if (getPlayer(id) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        if (op) {
            ops.add(id);
        }
        InetAddress from;
        try {
            from = InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException("Not an address: " + address);
        }
        seen.put(id, name);
        try {
            Files.write(userCache().toPath(), seen.entrySet().stream().map(entry -> entry.getKey() + " " + entry.getValue()).toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        AsyncPlayerPreLoginEvent login = new AsyncPlayerPreLoginEvent(name, from, id);
        callAsync(login);
        if (login.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            print(name, "kicked: " + plain(login.kickMessage()));
            return;
        }
        StandInPlayer player = players.computeIfAbsent(id, key -> new StandInPlayer(this, key, name, getWorlds().get(0).getSpawnLocation()));
        // Unlike Paper, no PlayerLoginEvent is fired between the pre-login event and the join
        // event.
        player.join(from);
        PlayerJoinEvent event = new PlayerJoinEvent(player, Component.text(name + " joined the game", NamedTextColor.YELLOW));
        pluginManager.callEvent(event);
        if (event.joinMessage() != null) {
            broadcast(event.joinMessage());
        }
    }

    private File userCache() {
        return new File(folder, "usercache.txt");
    }

    void quit(StandInPlayer player, Component message) {
        PlayerQuitEvent event = new PlayerQuitEvent(player, message);
        pluginManager.callEvent(event);
        player.leave();
        if (event.quitMessage() != null) {
            broadcast(event.quitMessage());
        }
    }

    private void act(StandInPlayer player, String verb, String args) {
        String[] words = args.split(" ");
        if (verb.startsWith("/")) {
            // Unlike the game, no PlayerCommandPreprocessEvent is fired before a player's command
            // runs, so listeners for it never see typed commands.
            dispatchCommand(player, (verb.substring(1) + " " + args).trim());
            return;
        }
        switch (verb) {
            case "say" -> chat(player, args);
            case "click" -> click(player, getBlock(player, words));
            case "close" -> close(player);
            case "use" -> {
                if (args.isEmpty()) {
                    use(player);
                } else {
                    pluginManager.callEvent(new PlayerInteractEntityEvent(player, target(player, args)));
                }
            }
            case "hit" -> hit(player, args);
            case "damage" -> player.damage(Double.parseDouble(args));
            case "respawn" -> respawn(player);
            case "invclick" -> invClick(player, Integer.parseInt(words[0]), words.length > 1 ? words[1] : "", words.length > 2 ? Integer.parseInt(words[2]) : -1);
            default -> throw new IllegalArgumentException("Unknown typed line: " + player.getName() + " " + verb);
        }
    }

    private Block getBlock(StandInPlayer player, String[] xyz) {
        return player.getWorld().getBlockAt(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
    }

    private void chat(StandInPlayer player, String text) {
        Set<Audience> viewers = new LinkedHashSet<>(onlinePlayers());
        viewers.add(console);
        AsyncChatEvent event = new AsyncChatEvent(true, player, viewers, ChatRenderer.defaultRenderer(), Component.text(text), Component.text(text), null);
        callAsync(event);
        if (!event.isCancelled()) {
            for (Audience viewer : event.viewers()) {
                viewer.sendMessage(event.renderer().render(player, player.displayName(), event.message(), viewer));
            }
        }
    }

    private ItemStack held(StandInPlayer player) {
        ItemStack item = player.getInventory().getItemInMainHand();
        return item.isEmpty() ? null : item;
    }

    private void click(StandInPlayer player, Block block) {
        ItemStack item = held(player);
        PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, item, block, BlockFace.UP);
        if (!event.callEvent()) {
            return;
        }
        StandInWorld world = ((StandInBlock) block).world();
        if (block.getType() == Material.CHEST || block.getType() == Material.BARREL) {
            containerPackets(block, "open", 1);
            player.openInventory(world.container(block).getInventory());
        } else if (item != null && item.getType().isBlock() && block.getRelative(BlockFace.UP).isEmpty()) {
            // The block is set directly and no BlockPlaceEvent is fired, so unlike the game a
            // listener cannot cancel or see the placement.
            world.setType(block.getRelative(BlockFace.UP), item.getType());
            item.setAmount(item.getAmount() - 1);
        } else {
            equip(player, item);
        }
    }

    // The block action (1 with the viewer count) and the sound of a chest or barrel opening or closing, to the players within 16 blocks.
    private void containerPackets(Block block, String what, int viewers) {
        Location at = block.getLocation();
        String sound = "block." + block.getType().name().toLowerCase(Locale.ROOT) + "." + what;
        for (Player receiver : ((StandInBlock) block).world().getPlayers()) {
            if (receiver.getLocation().distanceSquared(at.clone().add(0.5, 0.5, 0.5)) > 256) {
                continue;
            }
            if (PacketBridge.blockAction(receiver, at.getBlockX(), at.getBlockY(), at.getBlockZ(), 1, viewers)) {
                print(receiver.getName(), "packet: block action 1 at " + at.getBlockX() + " " + at.getBlockY() + " " + at.getBlockZ());
            }
            if (PacketBridge.sound(receiver, sound, at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5)) {
                print(receiver.getName(), "packet: sound " + sound + " at " + at.getBlockX() + " " + at.getBlockY() + " " + at.getBlockZ());
            }
        }
    }

    // Closes what the player has open; a chest or barrel sends its closing packets.
    private void close(StandInPlayer player) {
        InventoryView view = player.openView;
        player.openView = null;
        if (view != null) {
            new InventoryCloseEvent(view).callEvent();
            Location at = view.getTopInventory().getLocation();
            if (at != null) {
                containerPackets(at.getBlock(), "close", 0);
            }
        }
    }

    private void use(StandInPlayer player) {
        ItemStack item = held(player);
        if (item != null && new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, item, null, BlockFace.SELF).callEvent()) {
            equip(player, item);
        }
    }

    private void equip(StandInPlayer player, ItemStack item) {
        EquipmentSlot slot = item == null ? null : armorSlot(item.getType());
        if (slot != null && player.getInventory().getItem(slot).isEmpty()) {
            // Armor goes on only when its slot is empty; the game swaps it with the piece already
            // worn, but here nothing happens in that case.
            player.getInventory().setItem(slot, item);
            player.getInventory().setItemInMainHand(null);
        }
    }

    static EquipmentSlot armorSlot(Material type) {
        String name = type.name();
        if (name.endsWith("_HELMET") || type == Material.CARVED_PUMPKIN) {
            return EquipmentSlot.HEAD;
        } else if (name.endsWith("_CHESTPLATE") || type == Material.ELYTRA) {
            return EquipmentSlot.CHEST;
        } else if (name.endsWith("_LEGGINGS")) {
            return EquipmentSlot.LEGS;
        }
        return name.endsWith("_BOOTS") ? EquipmentSlot.FEET : null;
    }

    // A player by name, or the nearest entity of that type.
    private Entity target(StandInPlayer player, String target) {
        Entity entity = getPlayerExact(target);
        return entity != null ? entity : player.getWorld().getEntities().stream()
                .filter(candidate -> candidate.getType().getKey().getKey().equalsIgnoreCase(target))
                .min(Comparator.comparingDouble(candidate -> candidate.getLocation().distanceSquared(player.getLocation())))
                .orElseThrow(() -> new IllegalArgumentException("No " + target + " in " + player.getWorld().getName()));
    }

    private void hit(StandInPlayer player, String target) {
        ItemStack item = held(player);
        ((StandInEntity) target(player, target)).damage(item == null ? 1 : attackDamage(item.getType()), player);
    }

    private static double attackDamage(Material type) {
        // Only these two items get the game's damage; every other item deals 1, where the game
        // would give, for example, an iron sword 6. There is no attack cooldown or critical hit.
        return type == Material.DIAMOND_SWORD ? 7 : type == Material.DIAMOND_AXE ? 9 : 1;
    }

    private void respawn(StandInPlayer player) {
        if (!player.isDead()) {
            return;
        }
        // Respawn is always at the first world's spawn with the bed flag false, so a bed or anchor
        // is never used as it would be in the game.
        PlayerRespawnEvent event = new PlayerRespawnEvent(player, getWorlds().get(0).getSpawnLocation(), false);
        pluginManager.callEvent(event);
        player.respawn(event.getRespawnLocation());
    }

    private void invClick(StandInPlayer player, int slot, String mode, int hotbar) {
        ClickType click = mode.equals("shift") ? ClickType.SHIFT_LEFT : mode.equals("hotbar") ? ClickType.NUMBER_KEY : ClickType.LEFT;
        StandInPlayerInventory inventory = player.getInventory();
        InventoryClickEvent event = new InventoryClickEvent(player.ownView(), inventory, slot, click, hotbar);
        if (!event.callEvent()) {
            return;
        }
        ItemStack current = inventory.getItem(slot);
        // Only armor moves on a shift-click; any other item stays put, where the game would move
        // it to the other part of the inventory.
        if (click == ClickType.SHIFT_LEFT) {
            EquipmentSlot armor = current == null ? null : armorSlot(current.getType());
            if (armor != null && inventory.getItem(armor).isEmpty()) {
                inventory.setItem(armor, current);
                inventory.setItem(slot, null);
            }
        } else if (click == ClickType.NUMBER_KEY) {
            inventory.setItem(slot, inventory.getItem(hotbar));
            inventory.setItem(hotbar, current);
        } else {
            inventory.setItem(slot, player.getItemOnCursor());
            player.setItemOnCursor(current);
        }
    }

    List<StandInPlayer> onlinePlayers() {
        return players.values().stream().filter(StandInPlayer::isOnline).toList();
    }

    static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component).replaceAll("\\s*\\n+\\s*", " | ");
    }

    synchronized void print(String name, String text) {
        out.println("[" + name + "] " + text);
    }

    @Override
    public String getName() {
        // The name and versions are fixed strings, not read from any server jar.
        return "Paper";
    }

    @Override
    public String getVersion() {
        return "stand-in (MC: " + getMinecraftVersion() + ")";
    }

    @Override
    public String getMinecraftVersion() {
        return "1.21.4";
    }

    @Override
    public boolean getOnlineMode() {
        return false;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return onlinePlayers();
    }

    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) {
            return exact;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        return onlinePlayers().stream().filter(player -> player.getName().toLowerCase(Locale.ROOT).startsWith(lower))
                .min(Comparator.comparingInt(player -> player.getName().length())).orElse(null);
    }

    @Override
    public Player getPlayerExact(String name) {
        return onlinePlayers().stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayer(UUID id) {
        StandInPlayer player = players.get(id);
        return player != null && player.isOnline() ? player : null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayerExact(name);
        if (online != null) {
            return online;
        }
        Map.Entry<UUID, String> known = seen.entrySet().stream().filter(entry -> entry.getValue().equalsIgnoreCase(name)).findFirst().orElse(null);
        return known != null ? new StandInOfflinePlayer(this, known.getKey(), known.getValue())
                : new StandInOfflinePlayer(this, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        StandInPlayer known = players.get(id);
        if (known != null && known.isOnline()) {
            return known;
        }
        return new StandInOfflinePlayer(this, id, seen.get(id));
    }

    @Override
    public OfflinePlayer[] getOfflinePlayers() {
        // These are listed from the user cache of joined names, not from saved player data files
        // as on a real server.
        return seen.entrySet().stream().map(entry -> new StandInOfflinePlayer(this, entry.getKey(), entry.getValue())).toArray(OfflinePlayer[]::new);
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    @Override
    public World getWorld(String name) {
        return worlds.get(name);
    }

    @Override
    public World createWorld(WorldCreator creator) {
        // No WorldInitEvent or WorldLoadEvent is fired, unlike Bukkit, so plug-ins are not told
        // that a world was created.
        StandInWorld world = worlds.get(creator.name());
        if (world == null) {
            world = new StandInWorld(this, creator);
            worlds.put(creator.name(), world);
        }
        return world;
    }

    @Override
    public boolean unloadWorld(World world, boolean save) {
        // The save flag is ignored and no WorldUnloadEvent is fired, unlike Bukkit.
        if (world == null || world == getWorlds().get(0) || !world.getPlayers().isEmpty()) {
            return false;
        }
        return worlds.remove(world.getName()) != null;
    }

    @Override
    public File getWorldContainer() {
        return folder;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ServicesManager getServicesManager() {
        // No plug-in here provides a service (LuckPerms is absent).
        return new ServicesManager() {
            @Override
            public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
                return null;
            }
        };
    }

    @Override
    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public CommandMap getCommandMap() {
        return commandMap;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        Command command = knownCommands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage(Component.text("Unknown or incomplete command, see below for error", NamedTextColor.RED));
            return false;
        }
        try {
            // A failing command prints its stack trace to standard error rather than to the server
            // log as Paper does.
            return command.execute(sender, words[0], java.util.Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            sender.sendMessage(Component.text("An internal error occurred while attempting to perform this command", NamedTextColor.RED));
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public int broadcast(Component message) {
        List<StandInPlayer> online = onlinePlayers();
        // Every online player receives the message; Paper sends a broadcast only to those with the
        // user broadcast permission.
        online.forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
        return online.size();
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == primaryThread;
    }

    private class Console implements ConsoleCommandSender {
        @Override
        @SuppressWarnings("deprecation")
        public void sendMessage(net.kyori.adventure.identity.Identity source, Component message, net.kyori.adventure.audience.MessageType type) {
            // Colours and formatting are dropped, because only the plain text of the message is
            // printed.
            print("CONSOLE", plain(message));
        }

        @Override
        public Server getServer() {
            return StandInServer.this;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public boolean isOp() {
            return true;
        }

        @Override
        public void setOp(boolean value) {
            throw new UnsupportedOperationException("Cannot change operator status of server console");
        }
    }
}
