/*
 * Starts, wires and stops the plugin across the server lifecycle. onLoad prepares the packet and
 * command libraries and reads the YAML files. onEnable chooses the networking and storage back
 * ends, subscribes the cross-server message handlers, builds the managers and registers listeners,
 * commands and items. onDisable releases the network, vanish state and libraries in turn. The two
 * networking flags decide everything downstream: Redis alone gives a relay with local files, Redis
 * plus MongoDB gives shared database storage, and any other mix or a failed connect leaves
 * networkManager null so everything stays local.
 */
package gg.melravel.bookshelf;

import com.github.retrooper.packetevents.bookshelf.PacketEvents;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.jorel.commandapi.bookshelf.CommandAPI;
import dev.jorel.commandapi.bookshelf.CommandAPIBukkitConfig;

import gg.melravel.bookshelf.command.impl.attributes.BlockReachCommand;
import gg.melravel.bookshelf.command.impl.attributes.EntityReachCommand;
import gg.melravel.bookshelf.command.impl.attributes.GravityCommand;
import gg.melravel.bookshelf.command.impl.attributes.HealthCommand;
import gg.melravel.bookshelf.command.impl.attributes.KnockbackResistanceCommand;
import gg.melravel.bookshelf.command.impl.attributes.MaxHealthCommand;
import gg.melravel.bookshelf.command.impl.attributes.ReachCommand;
import gg.melravel.bookshelf.command.impl.attributes.ResetAttributesCommand;
import gg.melravel.bookshelf.command.impl.attributes.ScaleCommand;
import gg.melravel.bookshelf.command.impl.gamemode.impl.GamemodeAliasCommand;
import gg.melravel.bookshelf.command.impl.gamemode.impl.GamemodeCommand;
import gg.melravel.bookshelf.command.impl.gamemode.impl.GmaCommand;
import gg.melravel.bookshelf.command.impl.gamemode.impl.GmcCommand;
import gg.melravel.bookshelf.command.impl.gamemode.impl.GmsCommand;
import gg.melravel.bookshelf.command.impl.gamemode.impl.GmspCommand;
import gg.melravel.bookshelf.command.impl.infraction.AltsCommand;
import gg.melravel.bookshelf.command.impl.infraction.BanCommand;
import gg.melravel.bookshelf.command.impl.infraction.BanIPCommand;
import gg.melravel.bookshelf.command.impl.infraction.BanListCommand;
import gg.melravel.bookshelf.command.impl.infraction.HistoryCommand;
import gg.melravel.bookshelf.command.impl.infraction.KickCommand;
import gg.melravel.bookshelf.command.impl.infraction.MuteCommand;
import gg.melravel.bookshelf.command.impl.infraction.UnbanCommand;
import gg.melravel.bookshelf.command.impl.infraction.UnbanIPCommand;
import gg.melravel.bookshelf.command.impl.infraction.UnmuteCommand;
import gg.melravel.bookshelf.command.impl.infraction.WarnCommand;
import gg.melravel.bookshelf.command.impl.infraction.WarnListCommand;
import gg.melravel.bookshelf.command.impl.lodestone.BookshelfCommand;
import gg.melravel.bookshelf.command.impl.lodestone.ClearPackCommand;
import gg.melravel.bookshelf.command.impl.lodestone.CraftCommand;
import gg.melravel.bookshelf.command.impl.lodestone.PingCommand;
import gg.melravel.bookshelf.command.impl.moderation.AnnounceCommand;
import gg.melravel.bookshelf.command.impl.moderation.KickAllCommand;
import gg.melravel.bookshelf.command.impl.moderation.MuteGlobalChatCommand;
import gg.melravel.bookshelf.command.impl.moderation.SocialSpyCommand;
import gg.melravel.bookshelf.command.impl.moderation.TeleportAllCommand;
import gg.melravel.bookshelf.command.impl.moderation.TeleportHereCommand;
import gg.melravel.bookshelf.command.impl.moderation.TeleportOfflineCommand;
import gg.melravel.bookshelf.command.impl.moderation.TeleportToCommand;
import gg.melravel.bookshelf.command.impl.moderation.UnmuteGlobalChatCommand;
import gg.melravel.bookshelf.command.impl.moderation.UnvanishCommand;
import gg.melravel.bookshelf.command.impl.moderation.VanishCommand;
import gg.melravel.bookshelf.command.impl.privacy.BlockCommand;
import gg.melravel.bookshelf.command.impl.privacy.PrivacyCommand;
import gg.melravel.bookshelf.command.impl.privacy.ReplyCommand;
import gg.melravel.bookshelf.command.impl.privacy.UnblockCommand;
import gg.melravel.bookshelf.command.impl.privacy.WhisperCommand;
import gg.melravel.bookshelf.command.impl.utility.BackCommand;
import gg.melravel.bookshelf.command.impl.utility.BundleCommand;
import gg.melravel.bookshelf.command.impl.utility.CloneCommand;
import gg.melravel.bookshelf.command.impl.utility.DayCommand;
import gg.melravel.bookshelf.command.impl.utility.DisenchantCommand;
import gg.melravel.bookshelf.command.impl.utility.DurabilityCommand;
import gg.melravel.bookshelf.command.impl.utility.EnderSeeCommand;
import gg.melravel.bookshelf.command.impl.utility.ExtinguishCommand;
import gg.melravel.bookshelf.command.impl.utility.FeedCommand;
import gg.melravel.bookshelf.command.impl.utility.FixCommand;
import gg.melravel.bookshelf.command.impl.utility.FlyCommand;
import gg.melravel.bookshelf.command.impl.utility.FlySpeedCommand;
import gg.melravel.bookshelf.command.impl.utility.GodModeCommand;
import gg.melravel.bookshelf.command.impl.utility.HatCommand;
import gg.melravel.bookshelf.command.impl.utility.HealCommand;
import gg.melravel.bookshelf.command.impl.utility.InventorySeeCommand;
import gg.melravel.bookshelf.command.impl.utility.ItemCooldownCommand;
import gg.melravel.bookshelf.command.impl.utility.KillAllCommand;
import gg.melravel.bookshelf.command.impl.utility.KillCommand;
import gg.melravel.bookshelf.command.impl.utility.LoreCommand;
import gg.melravel.bookshelf.command.impl.utility.MaxDurabilityCommand;
import gg.melravel.bookshelf.command.impl.utility.MidnightCommand;
import gg.melravel.bookshelf.command.impl.utility.NightCommand;
import gg.melravel.bookshelf.command.impl.utility.NightVisionCommand;
import gg.melravel.bookshelf.command.impl.utility.PVPCommand;
import gg.melravel.bookshelf.command.impl.utility.PowerToolCommand;
import gg.melravel.bookshelf.command.impl.utility.RenameCommand;
import gg.melravel.bookshelf.command.impl.utility.SaturateCommand;
import gg.melravel.bookshelf.command.impl.utility.SmiteCommand;
import gg.melravel.bookshelf.command.impl.utility.SpawnCommand;
import gg.melravel.bookshelf.command.impl.utility.SudoCommand;
import gg.melravel.bookshelf.command.impl.utility.SummonCommand;
import gg.melravel.bookshelf.command.impl.utility.ToggleDownFallCommand;
import gg.melravel.bookshelf.command.impl.utility.TopCommand;
import gg.melravel.bookshelf.command.impl.utility.VelocityCommand;
import gg.melravel.bookshelf.command.impl.utility.WalkSpeedCommand;
import gg.melravel.bookshelf.command.impl.utility.WarpCommand;
import gg.melravel.bookshelf.command.impl.utility.WorldCommand;
import gg.melravel.bookshelf.command.impl.vanilla.DismountCommand;
import gg.melravel.bookshelf.command.impl.vanilla.EnchantCommand;
import gg.melravel.bookshelf.command.impl.vanilla.GiveCommand;
import gg.melravel.bookshelf.command.impl.vanilla.MountCommand;
import gg.melravel.bookshelf.command.impl.vanilla.TellrawCommand;
import gg.melravel.bookshelf.command.impl.vanilla.TimeCommand;
import gg.melravel.bookshelf.command.impl.vanilla.TitleCommand;
import gg.melravel.bookshelf.item.MobDeleterItem;
import gg.melravel.bookshelf.manager.ChatManager;
import gg.melravel.bookshelf.manager.GameManager;
import gg.melravel.bookshelf.manager.GeneralManager;
import gg.melravel.bookshelf.manager.PlayerManager;
import gg.melravel.bookshelf.manager.ScoreboardManager;
import gg.melravel.bookshelf.manager.VanishManager;
import gg.melravel.bookshelf.network.NetworkManager;
import gg.melravel.bookshelf.storage.infraction.PlayerInfractionStorage;
import gg.melravel.bookshelf.storage.infraction.impl.LocalPlayerInfractionStorage;
import gg.melravel.bookshelf.storage.infraction.impl.MongoDBPlayerInfractionStorage;
import gg.melravel.bookshelf.storage.player.PlayerDataStorage;
import gg.melravel.bookshelf.storage.player.impl.LocalPlayerDataStorage;
import gg.melravel.bookshelf.storage.player.impl.MongoDBPlayerDataStorage;
import gg.melravel.bookshelfapi.BookshelfAPI;
import gg.melravel.bookshelfapi.IBookshelfAPI;
import gg.melravel.bookshelfapi.api.Configuration;
import gg.melravel.bookshelfapi.api.VersionUpdater;
import gg.melravel.bookshelfapi.api.manager.IChatManager;
import gg.melravel.bookshelfapi.api.manager.ICooldownManager;
import gg.melravel.bookshelfapi.api.manager.ICustomItemManager;
import gg.melravel.bookshelfapi.api.manager.IGameManager;
import gg.melravel.bookshelfapi.api.manager.IMenuManager;
import gg.melravel.bookshelfapi.api.manager.IPlayerManager;
import gg.melravel.bookshelfapi.api.manager.IScoreboardManager;
import gg.melravel.bookshelfapi.api.manager.IVanishManager;
import gg.melravel.bookshelfapi.api.manager.impl.APICooldownManager;
import gg.melravel.bookshelfapi.api.manager.impl.APICustomItemManager;
import gg.melravel.bookshelfapi.api.manager.impl.APIMenuManager;
import gg.melravel.bookshelfapi.api.util.Metrics;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.PlayerLookupHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;

import io.github.retrooper.packetevents.factory.spigot.SpigotPacketEventsBuilder;

import java.io.File;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.luckperms.api.LuckPerms;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Acts both as the server plugin entry point and as the implementation of the public API
 * interface, so the manager getters below answer API callers directly with the fields this class
 * holds.
 */
public final class BookshelfPlugin extends JavaPlugin implements IBookshelfAPI {
    /**
     * Passed to VersionUpdater in onEnable as the installed version string.
     */
    public static final String VERSION = "v2.0.0";
    /**
     * Target schema number for config.yml; updateConfigToLatest raises a lower stored version one
     * step at a time until it reaches this value.
     */
    private static final int CONFIG_VERSION = 1;

    /**
     * Prefix match on the server's game version string, so "1.21" and "1.21.4" both pass and
     * "1.20.6" does not; registerCommands uses it to gate the commands that need that version.
     */
    public static boolean is1_21() {
        return Bukkit.getServer().getMinecraftVersion().startsWith("1.21");
    }

    /**
     * One shared, public, non-final generator created when the class loads, for any code that
     * reads BookshelfPlugin.RANDOM.
     */
    public static Random RANDOM = new Random();

    /**
     * The five YAML configurations are built and initialized in onLoad, so they exist before
     * onEnable runs and before any command reads them through the accessors below.
     */
    private Configuration config;
    private Configuration chat;
    private Configuration infractions;
    private Configuration players;
    private Configuration scoreboard;
    /**
     * Directory under the data folder that holds warp files; onLoad creates it if absent, but load
     * carries on even when creation fails.
     */
    private File warpsFolder;

    /**
     * The cooldown, menu, custom item and scoreboard managers are created at the start of
     * onEnable; the game, general, chat, vanish and player managers are created near its end,
     * after storage has been chosen, because most of them take a storage in their constructor.
     */
    private APICooldownManager cooldownManager;
    private APIMenuManager menuManager;
    private APICustomItemManager customItemManager;
    private IScoreboardManager scoreboardManager;
    private GameManager gameManager;
    private GeneralManager generalManager;
    private ChatManager chatManager;
    private VanishManager vanishManager;
    private PlayerManager playerManager;

    /**
     * Both storages are chosen once in onEnable: the MongoDB versions need MongoDB enabled and a
     * live NetworkManager, and in every other case the local file versions are used.
     */
    private PlayerInfractionStorage infractionStorage;
    private PlayerDataStorage playerDataStorage;

    /**
     * Null whenever networking is off or the connection failed; code here that depends on it
     * checks for null first, while the local infraction storage receives it as it stands, possibly
     * null.
     */
    private NetworkManager networkManager;

    @Override
    public void onLoad() {
        // PacketEvents must have its API set and loaded during onLoad; onEnable later calls init
        // and onDisable calls terminate on this same instance.
        PacketEvents.setAPI(SpigotPacketEventsBuilder.build(this));
        PacketEvents.getAPI().load();
        // CommandAPI needs its load hook here and its enable hook in onEnable; the namespace
        // setting registers commands under "minecraft", and silentLogs keeps CommandAPI's own
        // startup messages out of the log.
        CommandAPI.onLoad(new CommandAPIBukkitConfig(this)
                .silentLogs(true)
                .setNamespace("minecraft")
        );

        new Metrics(this, 23039);
        getLogger().info("Successfully loaded shaded CommandAPI instance.");
 
        // Each Configuration is given a path relative to the plugin data folder and initialized at
        // once, so later code in onLoad and onEnable can read it.
        config = new Configuration(this, "config.yml");
        config.initialize();
        
        chat = new Configuration(this, "managers/chat.yml");
        chat.initialize();
        
        infractions = new Configuration(this, "managers/infractions.yml");
        infractions.initialize();
        
        players = new Configuration(this, "data/local_players.yml");
        players.initialize();
        
        scoreboard = new Configuration(this, "managers/scoreboard.yml");
        scoreboard.initialize();

        // mkdirs also creates a missing "managers" parent, so a fresh install gets managers/warps
        // in one call; a false return is logged as severe but does not stop loading.
        warpsFolder = new File(getDataFolder(), "managers/warps");
        if (!warpsFolder.exists()) {
            if (warpsFolder.mkdirs()) getLogger().info("Created \"warps\" folder.");
            else {
                getLogger().severe("==========================================");
                getLogger().severe("Failed to initialize warps.yml file for Bookshelf!");
                getLogger().severe("Warps may not work due to this!");
                getLogger().severe("==========================================");
            }
        }
        
        // Must run after config.yml is initialized, because the upgrade reads and rewrites its
        // version key.
        updateConfigToLatest();
    }

    @Override
    public void onEnable() {
        // Finishes starting the packet and command libraries loaded in onLoad before any manager
        // or command that may depend on them is built.
        PacketEvents.getAPI().init();
        CommandAPI.onEnable();
        
        this.cooldownManager = new APICooldownManager(this);
        this.menuManager = new APIMenuManager(this);
        this.customItemManager = new APICustomItemManager(this);
        this.scoreboardManager = new ScoreboardManager(this);
        // The scoreboard is started right away with the plugin as owner; nothing later in onEnable
        // starts it again.
        this.scoreboardManager.startScoreboard(this, 20);
        
        // These two flags choose one of three outcomes: Redis only builds a relay-only
        // NetworkManager, both build one that also holds MongoDB, and MongoDB alone or neither
        // leaves networkManager null. Both default to false when their keys are absent.
        boolean redisEnabled = getConfig().getBoolean("networking.redis.enabled", false);
        boolean mongoEnabled = getConfig().getBoolean("networking.mongodb.enabled", false);
        
        // Starts from null so each skipped or failed branch below leaves the same "no networking"
        // state.
        networkManager = null;
        
        // The "!mongoEnabled" test keeps this branch out when both flags are on, so at most one of
        // the two constructors below runs.
        if (redisEnabled && !mongoEnabled) {
            try {
                networkManager = new NetworkManager(
                    getConfig().getString("networking.redis.host"),
                    getConfig().getInt("networking.redis.port"),
                    getConfig().getString("networking.redis.password"),
                    "bookshelf:"
                );
                // Only the Redis-only manager is registered as an event listener here; the
                // combined manager built below is not registered.
                getServer().getPluginManager().registerEvents(networkManager, this);
                
                getLogger().warning("=====================================");
                getLogger().warning("Successfully connected Redis");
                getLogger().warning("Bookshelf will attempt to synchronize data across all servers locally");
                getLogger().warning("Bookshelf will also use redis to allow cross-server communication");
                getLogger().warning("=====================================");
            } catch (Exception err) {
                err.printStackTrace();
                getLogger().severe("=====================================");
                getLogger().severe("Failed to connect to Redis");
                getLogger().severe("Please check the stacktrace above for more information!");
                getLogger().severe("Defaulting to local networking as usual");
                getLogger().severe("=====================================");
                // If the constructor succeeded but registerEvents then threw, the field would
                // still hold a manager; resetting it keeps the failure path fully local.
                networkManager = null;
            }   
        }
        
        if (mongoEnabled && redisEnabled) {
            String mongoUri = getConfig().getString("networking.mongodb.uri");
            String mongoDb = getConfig().getString("networking.mongodb.database");
            
            // Maps each key under networking.mongodb.collections to its configured collection
            // name; with no such section the map stays empty and is passed on empty.
            Map<String, String> collections = new HashMap<>();

            if (getConfig().isConfigurationSection("networking.mongodb.collections")) {
                // getKeys(false) returns only the section's direct children, so each collection
                // key must be a plain value, not a nested section.
                for (String key : Objects.requireNonNull(getConfig().getConfigurationSection("networking.mongodb.collections")).getKeys(false)) {
                    collections.put(key, getConfig().getString("networking.mongodb.collections." + key));
                }
            }

            try {
                // The combined constructor takes the plugin, MongoDB URI, database name and
                // collection map, followed by the same Redis host, port, password and key prefix
                // that the Redis-only branch uses.
                networkManager = new NetworkManager(
                    this,
                    mongoUri,
                    mongoDb,
                    collections,
                    getConfig().getString("networking.redis.host"),
                    getConfig().getInt("networking.redis.port"),
                    getConfig().getString("networking.redis.password"),
                    "bookshelf:"
                );
                
                getLogger().warning("=====================================");
                getLogger().warning("Successfully connected to MongoDB and Redis");
                getLogger().warning("Bookshelf will now synchronize data through MongoDB");
                getLogger().warning("Bookshelf will now use redis to allow cross-server communication");
                getLogger().warning("=====================================");
            } catch (Exception err) {
                err.printStackTrace();
                getLogger().severe("=====================================");
                getLogger().severe("Failed to connect to MongoDB and/or Redis");
                getLogger().severe("Please check the stacktrace above for more information!");
                getLogger().severe("Defaulting to local networking as usual");
                getLogger().severe("=====================================");
                networkManager = null;
            }
        }
        
        // Only logs when LuckPerms is enabled and has registered its service; the provider is not
        // stored here, so any code that needs it must fetch it again.
        if (getServer().getPluginManager().isPluginEnabled("LuckPerms")) {
            RegisteredServiceProvider<LuckPerms> provider = Bukkit.getServicesManager().getRegistration(LuckPerms.class);
            if (provider != null) {
                this.getLogger().warning("==========================================");
                this.getLogger().warning("Hooked into LuckPerms!");
                this.getLogger().warning("If enabled, Chat Manager will now start using luckperm prefixes/suffixes.");
                this.getLogger().warning("==========================================");
            }
        }
        
        // Built here, but it receives events only once registerListeners registers it at the end
        // of onEnable.
        VersionUpdater versionUpdater = new VersionUpdater(this, "Bookshelf", "https://modrinth.com/plugin/bookshelves", "https://api.modrinth.com/v2/project/bookshelves/version", VERSION);

        // Scans the server's world container for subfolders that hold level.dat and loads each one
        // the server has not loaded yet; for a folder "arena" with level.dat and no loaded world
        // of that name, createWorld is called. listFiles returns null when the directory cannot be
        // read.
        File serverRoot = getServer().getWorldContainer();
        File[] folders = serverRoot.listFiles(File::isDirectory);

        if (folders == null) {
            getLogger().warning("No folders found in server root.");
        } else {
            for (File folder : folders) {
                if (isWorldFolder(folder)) {
                    String worldName = folder.getName();
                    // Worlds the server has already loaded return non-null here and are skipped,
                    // so only extra world folders are created.
                    if (Bukkit.getWorld(worldName) == null) {
                        getLogger().info("Loading world: " + worldName);
                        World world = Bukkit.createWorld(new WorldCreator(worldName));
                        if (world != null) {
                            getLogger().info("Successfully loaded: " + worldName);
                        } else {
                            getLogger().warning("Failed to load: " + worldName);
                        }
                    }
                }
            }
        }

        // The API is published before the storages and most managers exist, so API getters called
        // before the end of onEnable return null for the chat, game, player and vanish managers.
        BookshelfAPI.initInternalApi(this);
        getLogger().info("Loaded the Bookshelf API.");
        
        // Built only while the field is still null, so it is created and initialized once per
        // plugin instance.
        if (infractionStorage == null) {
            if (mongoEnabled && networkManager != null) {
                // mongoEnabled with a non-null manager can only come from the combined branch
                // succeeding; in the Redis-only setup the local file storage is used and still
                // receives the manager.
                infractionStorage = new MongoDBPlayerInfractionStorage(config, networkManager);
            } else {
                infractionStorage = new LocalPlayerInfractionStorage(getDataFolder(), networkManager);
            }
            infractionStorage.initialize();
        }
        
        if (networkManager != null) {
            // Each message is Base64 text wrapping a JSON object. All six fields must be present;
            // a missing one throws inside the try and the message is only logged and dropped.
            // The handler runs on the main thread, where the game allows kicks.
            networkManager.subscribe("infractions", message -> getServer().getScheduler().runTask(this, () -> {
                try {
                    String jsonString = new String(Base64.getDecoder().decode(message));
                    JsonObject jsonData = JsonParser.parseString(jsonString).getAsJsonObject();
                    
                    String playerUUID = jsonData.get("player").getAsString();
                    String action = jsonData.get("action").getAsString();
                    String type = jsonData.get("type").getAsString();
                    String reason = jsonData.get("reason").getAsString();
                    String issuer = jsonData.get("issuer").getAsString();
                    long expiresAt = jsonData.get("expiresAt").getAsLong();
                    
                    Player target = getServer().getPlayer(UUID.fromString(playerUUID));
                    // A player who is not online on this server makes the message a no-op here, so
                    // each server receives every message and only the one holding the player acts
                    // on it.
                    if (target == null || !target.isOnline()) return;
                    
                    // KICK, BAN and WARN act only on ADD, and MUTE also handles REMOVE; any other
                    // type or action, such as a ban removal, matches nothing and has no effect
                    // here.
                    switch (type) {
                        case "KICK" -> {
                            if (action.equals("ADD")) {
                                target.kick(MiniMessageHelper.deserialize(
                                        "<yellow><bold>YOU HAVE BEEN KICKED<reset>\n\n<yellow>Reason: <gray>" + reason + "\n<yellow>By: <gray>" + issuer));
                            }
                        }
                        case "BAN" -> {
                            if (action.equals("ADD")) {
                                // An expiresAt of -1 marks a permanent ban; any other value is an
                                // absolute time in epoch milliseconds.
                                if (expiresAt == -1) {
                                    target.kick(MiniMessageHelper.deserialize(
                                            "<red><bold>YOU ARE PERMANENTLY BANNED<reset>\n\n<red>Reason: <gray>" + reason + "\n<red>By: <gray>" + issuer));
                                } else {
                                    // The remaining time is worked out at delivery: with expiresAt
                                    // one hour past now the difference is 3,600,000 ms, which
                                    // StringHelper.getTimeString turns into display text.
                                    long timeLeft = expiresAt - System.currentTimeMillis();
                                    target.kick(MiniMessageHelper.deserialize(
                                            "<red><bold>YOU ARE BANNED<reset>\n\n<red>Reason: <gray>" + reason + "\n<red>By: <gray>" + issuer + "\n<red>Expires In: <gray>" + StringHelper.getTimeString(timeLeft)));
                                }
                            }
                        }
                        case "WARN" -> {
                            if (action.equals("ADD")) {
                                target.sendMessage(Component.empty());
                                target.sendMessage(MiniMessageHelper.deserialize("  <yellow><bold>YOU WERE WARNED"));
                                target.sendMessage(MiniMessageHelper.deserialize("  <yellow>Reason: <gray>" + reason));
                                target.sendMessage(MiniMessageHelper.deserialize("  <yellow>By: <gray>" + issuer));
                                target.sendMessage(Component.empty());
                                target.sendMessage(MiniMessageHelper.deserialize("  <gray>Type <yellow>\"I understand\" <gray>to acknowledge the warn!"));
                                target.sendMessage(Component.empty());
                            }
                        }
                        case "MUTE" -> {
                            if (action.equals("ADD")) {
                                // Same -1 rule as bans: a permanent mute shows "Never", and a
                                // timed one shows expiresAt minus the current time as text.
                                String duration = expiresAt == -1 ? "Never" : StringHelper.getTimeString(expiresAt - System.currentTimeMillis());
                                
                                target.sendMessage(Component.empty());
                                target.sendMessage(MiniMessageHelper.deserialize("  <red><bold>YOU ARE MUTED"));
                                target.sendMessage(MiniMessageHelper.deserialize("  <red>Reason: <gray>" + reason));
                                target.sendMessage(MiniMessageHelper.deserialize("  <red>By: <gray>" + issuer));
                                target.sendMessage(MiniMessageHelper.deserialize("  <red>Expires In: <gray>" + duration));
                                target.sendMessage(Component.empty());
                            }
                            if (action.equals("REMOVE")) {
                                target.sendMessage(MiniMessageHelper.deserialize("<green>Your mute has been uplifted!"));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any decode, parse, missing-field or bad-UUID error ends here and is logged
                    // with its message only, so the handler returns normally instead of throwing.
                    getLogger().warning("Failed to process infraction message: " + e.getMessage());
                }
            }));
            
            // Unlike the infraction handler, this one is not moved onto the main thread with
            // runTask; it reads the playerDataStorage field when a message arrives, not when
            // subscribing.
            networkManager.subscribe("socialspy", message -> {
                try {
                    String jsonString = new String(Base64.getDecoder().decode(message));
                    JsonObject jsonData = JsonParser.parseString(jsonString).getAsJsonObject();
                    
                    String senderName = jsonData.get("sender").getAsString();
                    String targetName = jsonData.get("target").getAsString();
                    String msg = jsonData.get("message").getAsString();
                    String messageType = jsonData.get("type").getAsString();
                    // Both on this server: the command has already told the spies here.
                    if (getServer().getPlayerExact(senderName) != null && getServer().getPlayerExact(targetName) != null) return;
                    
                    getServer().getOnlinePlayers().forEach(player -> {
                        // A player gets the spy line only if their stored social spy flag is on
                        // and they hold the permission; join() blocks until the storage future
                        // completes, once for each online player.
                        if (playerDataStorage.isSocialSpyEnabled(player.getUniqueId()).join() && 
                            player.hasPermission("lodestone.bookshelf.socialspy")) {
                            // Type "reply" gets the replies wording and any other value gets the
                            // whispers wording; for sender Ann, target Bo and message hi, a
                            // whisper yields "[SS: Ann whispers to Bo: hi]".
                            String ssMessage = switch (messageType) {
                                case "reply" -> 
                                    String.format("[SS: %s replies to %s: %s]", senderName, targetName, msg);
                                default -> 
                                    String.format("[SS: %s whispers to %s: %s]", senderName, targetName, msg);
                            };
                            player.sendMessage(Component.text(ssMessage, NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, true));
                        }
                    });
                } catch (Exception e) {
                    getLogger().warning("Failed to process social spy message: " + e.getMessage());
                }
            });

            networkManager.subscribe("privatemsg", message -> {
                try {
                    String jsonString = new String(Base64.getDecoder().decode(message));
                    JsonObject jsonData = JsonParser.parseString(jsonString).getAsJsonObject();

                    String senderName = jsonData.get("sender").getAsString();
                    String targetName = jsonData.get("target").getAsString();
                    String msg = jsonData.get("message").getAsString();
                    String messageType = jsonData.get("type").getAsString();

                    // The recipient is matched by exact name, so only a server where that player
                    // is online delivers the message; every other server drops it here.
                    Player target = getServer().getPlayerExact(targetName);
                    if (target == null || !target.isOnline()) return;

                    if ("reply".equals(messageType)) {
                        target.sendMessage(Component
                                .text(String.format("%s replies to you: %s", senderName, msg), NamedTextColor.GRAY)
                                .decoration(TextDecoration.ITALIC, true));
                    } else {
                        target.sendMessage(Component
                                .text(String.format("%s whispers to you: %s", senderName, msg), NamedTextColor.GRAY)
                                .decoration(TextDecoration.ITALIC, true));
                    }

                    // The sender is looked up among the players this server has seen; one it has
                    // never seen gets no reply link.
                    UUID senderUUID = PlayerLookupHelper.resolvePlayerUUID(senderName);

                    if (senderUUID != null) {
                        // Both directions are recorded, so each player's latest whisper partner
                        // now points at the other.
                        playerDataStorage.setLatestWhisper(target.getUniqueId(), senderUUID);
                        playerDataStorage.setLatestWhisper(senderUUID, target.getUniqueId());
                    }
                } catch (Exception e) {
                    getLogger().warning("Failed to process private message: " + e.getMessage());
                }
            });
        }
        
        // Recording IP addresses at join and the history and alts commands need the
        // MongoDB-specific storage, so they exist only in the combined Redis and MongoDB setup.
        if (infractionStorage instanceof MongoDBPlayerInfractionStorage mongoStorage) {
            Bukkit.getPluginManager().registerEvents(new PlayerJoinListener(mongoStorage), this);
            new HistoryCommand(this, mongoStorage).register();
            new AltsCommand(this, mongoStorage).register();
        }
        
        // Same selection rule as the infraction storage; the local version needs only the data
        // folder and does not take the network manager.
        if (playerDataStorage == null) {
            if (mongoEnabled && networkManager != null) {
                playerDataStorage = new MongoDBPlayerDataStorage(networkManager);
            } else {
                playerDataStorage = new LocalPlayerDataStorage(getDataFolder());
            }
        }

        // The managers are built after both storages exist because several take them in their
        // constructors, and registerCommands below also relies on both storages being set.
        this.chatManager = new ChatManager(this, infractionStorage);
        this.generalManager = new GeneralManager(this, playerDataStorage, infractionStorage);
        this.vanishManager = new VanishManager(this, playerDataStorage);
        this.gameManager = new GameManager(this);
        this.playerManager = new PlayerManager(this, playerDataStorage);
        
        // The version updater is registered as a listener together with the vanish and general
        // managers.
        registerListeners(vanishManager, generalManager, versionUpdater);
        registerCommands();
        registerItems();
    }

    /**
     * A folder counts as a world only when it directly contains level.dat; other server subfolders
     * without that file are ignored.
     */
    private boolean isWorldFolder(File folder) {
        return new File(folder, "level.dat").exists();
    }

    /**
     * Returns the configuration for data/local_players.yml created in onLoad.
     */
    public Configuration players() {
        return players;
    }

    public GeneralManager getGeneralManager() {
        return generalManager;
    }

    /**
     * These overrides satisfy the API interface and return the fields as they stand, which are
     * null until onEnable has assigned them.
     */
    @Override
    public IChatManager getChatManager() {
        return chatManager;
    }

    @Override
    public ICustomItemManager getItemManager() {
        return customItemManager;
    }

    @Override
    public IGameManager getGameManager() {
        return gameManager;
    }

    @Override
    public IPlayerManager getPlayerManager() {
        return playerManager;
    }
    
    @Override
    public IVanishManager getVanishManager() {
        return vanishManager;
    }
    
    @Override
    public IScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    /**
     * Registers custom items with the item manager, so it must run after onEnable has created
     * customItemManager.
     */
    public void registerItems() {
        customItemManager.register(new MobDeleterItem());
    }

    /**
     * Unregisters the built-in gamemode and private message commands and aliases first, so the
     * plugin's own commands take those names, then registers every command. Several commands
     * receive the storages, so this must run after onEnable has set them.
     */
    public void registerCommands() {
        CommandAPI.unregister("gamemode");
        CommandAPI.unregister("whisper"); 
        CommandAPI.unregister("w");      
        CommandAPI.unregister("tell");
        CommandAPI.unregister("msg");
        
        new BookshelfCommand(this).register();
        new GamemodeAliasCommand(this).register();
        new GamemodeCommand(this).register();
        new GmaCommand(this).register();
        new GmcCommand(this).register();
        new GmsCommand(this).register();
        new GmspCommand(this).register();
        new TeleportAllCommand(this).register();
        new TeleportHereCommand(this).register();
        new TeleportOfflineCommand(this).register();
        new TeleportToCommand(this).register();
        new VelocityCommand(this).register();
        new SpawnCommand(this).register();
        new SudoCommand(this).register();
        new EnderSeeCommand(this).register();
        new ToggleDownFallCommand(this).register();
        new DayCommand(this).register();
        new DurabilityCommand(this).register();
        new NightCommand(this).register();
        new MidnightCommand(this).register();
        new BackCommand(this).register();
        new RenameCommand(this).register();
        new FeedCommand(this).register();
        new FixCommand(this).register();
        new FlyCommand(this).register();
        new FlySpeedCommand(this).register();
        new HatCommand(this).register();
        new HealCommand(this).register();
        new LoreCommand(this).register();
        new TellrawCommand(this).register();
        new ItemCooldownCommand(this).register();
        new KillAllCommand(this).register();
        new KillCommand(this).register();
        new SaturateCommand(this).register();
        new TopCommand(this).register();
        new WalkSpeedCommand(this).register();
        new WarpCommand(this).register();
        new WorldCommand(this).register();
        new GodModeCommand(this, playerDataStorage).register();
        new DisenchantCommand(this).register();
        new InventorySeeCommand(this).register();
        new PowerToolCommand(this).register();
        new NightVisionCommand(this).register();
        new BundleCommand(this).register();
        new MaxHealthCommand(this).register();
        new KnockbackResistanceCommand(this).register();

        // The attribute and durability commands in this block are registered only when is1_21
        // reports a 1.21 server.
        if (is1_21()) {
            new GravityCommand(this).register();
            new MaxHealthCommand(this).register();
            new ScaleCommand(this).register();
            new BlockReachCommand(this).register();
            new EntityReachCommand(this).register();
            new ReachCommand(this).register();
            new MaxDurabilityCommand(this).register();
        }
        
        new ResetAttributesCommand(this).register();
        new HealthCommand(this).register();
        new SummonCommand(this).register();
        new CloneCommand(this).register();
        new TitleCommand(this).register();
        new GiveCommand(this).register();
        new EnchantCommand(this).register();
        new MountCommand(this).register();
        new DismountCommand(this).register();
        new TimeCommand(this).register();
        
        new SmiteCommand(this).register();
        new MuteGlobalChatCommand(this).register();
        new UnmuteGlobalChatCommand(this).register();
        new ExtinguishCommand(this).register();
        new KickAllCommand(this).register();
        new AnnounceCommand(this).register();
        new PVPCommand(this).register();
        new VanishCommand(this, playerDataStorage).register();
        new UnvanishCommand(this, playerDataStorage).register();

        // All infraction commands share the single infraction storage chosen in onEnable, whether
        // local or MongoDB.
        new BanIPCommand(this, infractionStorage).register();
        new UnbanIPCommand(this, infractionStorage).register();
        new UnbanCommand(this, infractionStorage).register();
        new BanCommand(this, infractionStorage).register();
        new UnbanCommand(this, infractionStorage).register();
        new MuteCommand(this, infractionStorage).register();
        new UnmuteCommand(this, infractionStorage).register();
        new WarnCommand(this, infractionStorage).register();
        new KickCommand(this, infractionStorage).register();
        new BanListCommand(this, infractionStorage).register();
        new WarnListCommand(this, infractionStorage).register();
        new ClearPackCommand(this).register();
        new PingCommand(this).register();
        new CraftCommand(this).register();
        
        new SocialSpyCommand(this, playerDataStorage).register();
        new PrivacyCommand(this, playerDataStorage).register();
        new WhisperCommand(this, playerDataStorage, infractionStorage).register();
        new UnblockCommand(this, playerDataStorage).register();
        new ReplyCommand(this, playerDataStorage, infractionStorage).register();
        new BlockCommand(this, playerDataStorage).register();
    }

    /**
     * Registers each listener with the plugin manager under this plugin; null entries are skipped
     * rather than passed on.
     */
    private void registerListeners(Listener... listeners) {
        for (Listener listener : listeners) {
            if (listener != null) {
                getServer().getPluginManager().registerEvents(listener, this);
            }
        }
    }

    /**
     * Returns the warps directory set in onLoad; the directory may not exist if creating it
     * failed.
     */
    public File warps() {
        return warpsFolder;
    }

    public Configuration config() {
        return config;
    }
    
    /**
     * Returns null when networking is off or its connection failed, so callers must check before
     * use.
     */
    public NetworkManager getNetworkManager() {
        return networkManager;
    }

    /**
     * Releases resources in the reverse order of setup: the network connection first, then vanish
     * state, then the command and packet libraries. The null checks cover networking being off and
     * an enable that never reached the vanish manager.
     */
    @Override
    public void onDisable() {
        if (networkManager != null) {
            networkManager.shutdown();
        }
        
        if (vanishManager != null) {
            vanishManager.cleanup();
        }
        CommandAPI.onDisable();
        PacketEvents.getAPI().terminate();
    }

    @Override
    public IMenuManager getMenuManager() {
        return menuManager;
    }

    @Override
    public ICooldownManager getCooldownManager() {
        return cooldownManager;
    }

    /**
     * Upgrades config.yml one version per call and recurses until the stored version reaches
     * CONFIG_VERSION, saving only at the end. With version 0 and CONFIG_VERSION 1, case 0 changes
     * nothing, the version becomes 1, 1 is not below 1, so the file is saved. A config already at
     * or above CONFIG_VERSION is left untouched and not saved.
     */
    private void updateConfigToLatest() {
        if (config.getInt("version") < CONFIG_VERSION) {
            getLogger().info("Updating configuration to the latest version...");
            
            // Each case holds the changes that move a config from that version to the next; case 0
            // makes no change besides the version increase below.
            switch (config.getInt("version")) {
                case 0: {
                    break;
                }
            }
            
            config.set("version", config.getInt("version") + 1);
            
            if (config.getInt("version") < CONFIG_VERSION) {
                updateConfigToLatest();
            } else {
                config.save();
                getLogger().info("Configuration updated to the latest version successfully.");
            }
        }
    }
    

    /**
     * These return the Configuration objects created in onLoad; they stay null only if called
     * before onLoad has run.
     */
    public Configuration chat() {
        return chat;
    }
    
    public Configuration infractions() {
        return infractions;
    }
    
    public Configuration scoreboard() {
        return scoreboard;
    }

    /**
     * Stores each joining player's IP address in MongoDB storage under their UUID; onEnable
     * registers it only when that storage is active.
     */
    private record PlayerJoinListener(MongoDBPlayerInfractionStorage infractionStorage) implements Listener {

        @EventHandler
            public void onPlayerJoin(PlayerJoinEvent event) {
                // getAddress can return null, so the host address is stored only when one is
                // known.
                String ip = event.getPlayer().getAddress() != null ?
                        event.getPlayer().getAddress().getAddress().getHostAddress() : null;
                if (ip != null) {
                    infractionStorage.storePlayerIP(event.getPlayer().getUniqueId(), ip);
                }
            }
        }
}
