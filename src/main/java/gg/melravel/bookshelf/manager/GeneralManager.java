/*
 * Turns clicks that would put armor on into a cancellable PlayerEquipArmorEvent. It also records
 * "offline_location" and "back_location" strings in the plugin's per-player section, applies god
 * mode to damage and death, and refuses logins that match an active ban, an IP ban or a banned
 * account on the same IP. Every armor path maps materials to slots through
 * convertItemToEquipmentSlot, and a vetoed event cancels the original click. Locations are written
 * as "world;x;y;z;yaw;pitch" and saved right after each change. God mode comes from the
 * PlayerDataStorage and bans from the PlayerInfractionStorage, both passed in at construction.
 */
package gg.melravel.bookshelf.manager;

import com.destroystokyo.paper.event.player.PlayerTeleportEndGatewayEvent;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.event.PlayerEquipArmorEvent;
import gg.melravel.bookshelf.event.PlayerRespawnEvent;
import gg.melravel.bookshelf.storage.infraction.PlayerInfractionStorage;
import gg.melravel.bookshelf.storage.infraction.impl.MongoDBPlayerInfractionStorage;
import gg.melravel.bookshelf.storage.player.PlayerDataStorage;
import gg.melravel.bookshelfapi.api.Task;
import gg.melravel.bookshelfapi.api.compat.LuckPermsCompat;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.Nullable;

public class GeneralManager implements Listener {

    final private BookshelfPlugin plugin;
    /**
     * Queried with blocking join()/get() calls in onPreLogin; alt detection also needs the
     * concrete implementation that offers findAltsByIP.
     */
    final private PlayerInfractionStorage infractionStorage;
    /**
     * Source of the god-mode flag, read with a blocking get() in both the damage and the death
     * handler.
     */
    final private PlayerDataStorage playerDataStorage;

    public GeneralManager(BookshelfPlugin plugin, PlayerDataStorage playerDataStorage, PlayerInfractionStorage infractionStorage) {
        this.plugin = plugin;
        this.playerDataStorage = playerDataStorage;
        this.infractionStorage = infractionStorage;
    }

    /**
     * Runs at HIGHEST, so it sees the interaction after lower-priority listeners; if any listener
     * of PlayerEquipArmorEvent vetoes it, callEvent returns false and the interaction is cancelled
     * so the item is not worn.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void on(PlayerInteractEvent event) {
        final Player player = event.getPlayer();

        // Only a right-click puts the held armor on; left-clicks and pressure plates equip nothing.
        if (!event.getAction().isRightClick()) return;
        if (event.getItem() == null) return;

        final ItemStack itemStack = event.getItem();
        if (itemStack == null) return;

        // Materials that are not wearable map to null and end the handler, so only the materials
        // listed in convertItemToEquipmentSlot raise the event.
        final EquipmentSlot equipmentSlot = convertItemToEquipmentSlot(itemStack.getType());
        if (equipmentSlot == null) return;

        final PlayerEquipArmorEvent playerEquipArmorEvent = new PlayerEquipArmorEvent(player, itemStack, equipmentSlot);
        if (!playerEquipArmorEvent.callEvent()) {
            event.setCancelled(true);
        }
    }

    /**
     * Covers three ways armor reaches a slot through the player's own inventory: a shift-click, a
     * hotbar number key over an armor slot, and dropping the cursor item onto an armor slot. Each
     * path returns after firing, so at most one event is raised per click.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void on(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // The top inventory is the crafting grid only while the player's own inventory view is
        // open, so clicks inside chests and other containers are ignored.
        if (event.getView().getTopInventory().getType() != InventoryType.CRAFTING) return;

        // Player-inventory slot indexes of the helmet, chestplate, leggings and boots slots,
        // compared against event.getSlot() below.
        Integer[] ARMOR_SLOTS = {39, 38, 37, 36};
        // Shift-clicking a wearable item moves it straight into its armor slot, so the event fires
        // for any slot the item was clicked in other than the armor slots.
        if (event.getClick() == ClickType.SHIFT_LEFT && event.getCurrentItem() != null) {
            final @Nullable EquipmentSlot equipmentSlot = convertItemToEquipmentSlot(event.getCurrentItem().getType());
            // Armor shift-clicked in an armor slot is taken off, not equipped.
            if (equipmentSlot == null || Arrays.stream(ARMOR_SLOTS).anyMatch(s -> s == event.getSlot())) return;
            final PlayerEquipArmorEvent playerEquipArmorEvent = new PlayerEquipArmorEvent(player, event.getCurrentItem(), equipmentSlot);
            if (!playerEquipArmorEvent.callEvent()) {
                event.setCancelled(true);
            }
            return;
        }

        // -1 means no hotbar number key was used for this click
        if (event.getHotbarButton() != -1
                && Arrays.stream(ARMOR_SLOTS).anyMatch(s -> s == event.getSlot())) {
            // The hotbar button value 0 to 8 is also the index of that hotbar slot in the player
            // inventory. For example, pressing key 3 gives button 2, so the item in slot 2 is the
            // one swapped into the armor slot.
            final ItemStack itemHotbar = player.getInventory().getItem(event.getHotbarButton());
            if (itemHotbar != null) {
                final EquipmentSlot equipmentSlot = convertItemToEquipmentSlot(itemHotbar.getType());

                if (equipmentSlot != null) {
                    final PlayerEquipArmorEvent playerEquipArmorEvent = new PlayerEquipArmorEvent(player, itemHotbar, equipmentSlot);
                    if (!playerEquipArmorEvent.callEvent()) {
                        event.setCancelled(true);
                    }
                    // Returns only when the hotbar item is wearable; otherwise control falls
                    // through to the cursor check below.
                    return;
                }
            }
        }

        // Handles placing the cursor item directly into an armor slot; the event carries the
        // cursor item, not the item already in the slot.
        if (Arrays.stream(ARMOR_SLOTS).anyMatch(s -> s == event.getSlot())) {
            final ItemStack itemStack = event.getCursor();
            final EquipmentSlot equipmentSlot = convertItemToEquipmentSlot(itemStack.getType());
            if (equipmentSlot == null) return;
            final PlayerEquipArmorEvent playerEquipArmorEvent = new PlayerEquipArmorEvent(player, itemStack, equipmentSlot);
            if (!playerEquipArmorEvent.callEvent()) {
                event.setCancelled(true);
            }
        }
    }

    /**
     * Returns the slot a material is worn in, or null for anything not listed. Carved pumpkins
     * count as helmets and elytra as chestplates, alongside the regular armor sets.
     */
    private EquipmentSlot convertItemToEquipmentSlot(Material type) {
        return switch (type) {
            case NETHERITE_HELMET,
                    DIAMOND_HELMET, IRON_HELMET,
                    GOLDEN_HELMET, LEATHER_HELMET,
                    CARVED_PUMPKIN, TURTLE_HELMET,
                    CHAINMAIL_HELMET
                    -> EquipmentSlot.HEAD;
            case NETHERITE_CHESTPLATE,
                    DIAMOND_CHESTPLATE, IRON_CHESTPLATE,
                    GOLDEN_CHESTPLATE, LEATHER_CHESTPLATE,
                    ELYTRA, CHAINMAIL_CHESTPLATE
                    -> EquipmentSlot.CHEST;
            case NETHERITE_LEGGINGS,
                    DIAMOND_LEGGINGS, IRON_LEGGINGS,
                    GOLDEN_LEGGINGS, LEATHER_LEGGINGS,
                    CHAINMAIL_LEGGINGS -> EquipmentSlot.LEGS;
            case NETHERITE_BOOTS,
                    DIAMOND_BOOTS, IRON_BOOTS,
                    GOLDEN_BOOTS, LEATHER_BOOTS,
                    CHAINMAIL_BOOTS -> EquipmentSlot.FEET;
            default -> null;
        };
    }

    /**
     * MONITOR runs after all other listeners. On join, back_location is reset to the join position
     * along with offline_location. For example, world "world" at 10.5, 64.0, -3.2 with yaw 90.0
     * and pitch 0.0 is stored as "world;10.5;64.0;-3.2;90.0;0.0".
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        final Player player = event.getPlayer();
        final Location location = player.getLocation();
        ConfigurationSection section = plugin.players().getSection(player.getUniqueId());

        // A player with no stored section gets a new empty YamlConfiguration, which is stored
        // under their UUID below, so the first join creates the entry.
        if (section == null) {
            section = new YamlConfiguration();
        }

        section.set(
                "offline_location",
                String.format(
                        "%s;%s;%s;%s;%s;%s",
                        location.getWorld().getName(),
                        location.getX(),
                        location.getY(),
                        location.getZ(),
                        location.getYaw(),
                        location.getPitch()
                ));

        section.set(
                "back_location",
                String.format(
                        "%s;%s;%s;%s;%s;%s",
                        location.getWorld().getName(),
                        location.getX(),
                        location.getY(),
                        location.getZ(),
                        location.getYaw(),
                        location.getPitch()
                )
        );

        plugin.players().set(player.getUniqueId(), section);

        // Persisted on every join instead of in batches, so the record survives a crash right
        // after.
        plugin.players().save();
    }

    /**
     * Same record as on join, so after a disconnect offline_location holds the last position
     * before leaving.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        final Player player = event.getPlayer();
        final Location location = player.getLocation();
        ConfigurationSection section = plugin.players().getSection(player.getUniqueId());

        if (section == null) {
            section = new YamlConfiguration();
        }

        section.set(
                "offline_location",
                String.format(
                        "%s;%s;%s;%s;%s;%s",
                        location.getWorld().getName(),
                        location.getX(),
                        location.getY(),
                        location.getZ(),
                        location.getYaw(),
                        location.getPitch()
                ));

        section.set(
                "back_location",
                String.format(
                        "%s;%s;%s;%s;%s;%s",
                        location.getWorld().getName(),
                        location.getX(),
                        location.getY(),
                        location.getZ(),
                        location.getYaw(),
                        location.getPitch()
                )
        );

        plugin.players().set(player.getUniqueId(), section);

        plugin.players().save();
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        // Only command and plugin teleports update back_location; ender pearls, portals and other
        // causes leave it unchanged.
        if (event.getCause() == PlayerTeleportEvent.TeleportCause.COMMAND
                || event.getCause() == PlayerTeleportEvent.TeleportCause.PLUGIN) {
            final Player player = event.getPlayer();
            // getFrom is the position before the teleport, so the departure point becomes the back
            // location, not the destination.
            final Location location = event.getFrom();

            ConfigurationSection section = plugin.players().getSection(player.getUniqueId());

            if (section == null) {
                section = new YamlConfiguration();
            }

            section.set(
                    "back_location",
                    String.format(
                            "%s;%s;%s;%s;%s;%s",
                            location.getWorld().getName(),
                            location.getX(),
                            location.getY(),
                            location.getZ(),
                            location.getYaw(),
                            location.getPitch()
                    )
            );

            plugin.players().set(player.getUniqueId(), section);

            plugin.players().save();
        }
    }

    /**
     * End gateway teleports update back_location whatever the cause, again using the departure
     * position.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerTeleportEndGateway(PlayerTeleportEndGatewayEvent event) {
        final Player player = event.getPlayer();
        final Location location = event.getFrom();
        ConfigurationSection section = plugin.players().getSection(player.getUniqueId());

        if (section == null) {
            section = new YamlConfiguration();
        }

        section.set(
                "back_location",
                String.format(
                        "%s;%s;%s;%s;%s;%s",
                        location.getWorld().getName(),
                        location.getX(),
                        location.getY(),
                        location.getZ(),
                        location.getYaw(),
                        location.getPitch()
                )
        );

        plugin.players().set(player.getUniqueId(), section);

        plugin.players().save();
    }

    /**
     * If god mode is on and allow_hitting_in_god_mode is set, onEntityDamage let the hit through,
     * so a fatal hit is turned into a fake hurt: particles and the hurt sound play, the death is
     * cancelled and the player is revived with 1 health. Any other death starts a watcher that
     * fires PlayerRespawnEvent.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void on(PlayerDeathEvent event) {
        final Player player = event.getPlayer();

        try {
            // get() blocks until storage answers; any exception falls to the empty catch, and the
            // death then proceeds as a normal one.
            boolean isGodMode = playerDataStorage.isGodMode(player.getUniqueId()).get();

            if (isGodMode && this.plugin.config().getBoolean("allow_hitting_in_god_mode")) {
                // Particles need a killer, but the sound, cancellation and revive below run either
                // way.
                if (player.getKiller() != null)
                if ((int) Math.ceil(player.getLastDamage() / 2) > 1) {
                    for (int i = 0; i < Math.ceil(player.getLastDamage() / 2); i++)
                        player.getWorld().spawnParticle(
                                Particle.DAMAGE_INDICATOR,
                                player.getLocation().clone().add(0, 1, 0)
                                        .add(
                                                BookshelfPlugin.RANDOM.nextDouble(0.0, 0.1),
                                                BookshelfPlugin.RANDOM.nextDouble(0.0, 0.1),
                                                BookshelfPlugin.RANDOM.nextDouble(0.0, 0.1)
                                        ),
                                1,
                                0,
                                0,
                                0,
                                0.1
                        );
                }

                player.getWorld().playSound(player.getLocation(), "minecraft:entity.player.hurt", 1, 1);
                event.setCancelled(true);
                event.setReviveHealth(1);
                return;
            }
        } catch (Exception ignored) {}

        // Only deaths still standing after the god-mode check start the respawn watcher.
        if (!event.isCancelled()) {
            // Checks every tick starting 20 ticks after the death. Health above zero while online
            // means the player has respawned, so the timer stops and PlayerRespawnEvent fires
            // after a delay of 5 through Task.later. A player who goes offline stops the timer
            // without the event firing.
            new BukkitRunnable() {
                @Override
                public void run() {
                    if (player.getHealth() > 0 && player.isOnline()) {
                        cancel();
                        Task.later(plugin, () -> new PlayerRespawnEvent(player).callEvent(), 5);
                    } else if (!player.isOnline()) {
                        cancel();
                    } else if (!player.isOnline()) {
                        cancel();
                    }
                }
            }.runTaskTimer(plugin, 20, 1);
        }
    }

    /**
     * Cancels all damage to god-mode players unless allow_hitting_in_god_mode is set. In that case
     * the damage lands, and the death handler absorbs lethal hits. A failed lookup leaves the
     * damage in place.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEntityDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        try {
            boolean isGodMode = playerDataStorage.isGodMode(player.getUniqueId()).get();
            if (isGodMode) {
                if (!this.plugin.config().getBoolean("allow_hitting_in_god_mode"))
                    event.setCancelled(true);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * AsyncPlayerPreLoginEvent runs off the main thread, so the blocking storage calls here do not
     * stall the server. The checks run in order: account ban, then IP ban, then banned alts. The
     * first match disallows the login and returns.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPreLogin(AsyncPlayerPreLoginEvent event) {
        final UUID uuid = event.getUniqueId();
        final String ip = event.getAddress().getHostAddress();

        // Read from the infractions configuration with a default of false; it switches alt
        // detection on.
        final boolean dupeIp = plugin.infractions().getBoolean("dupe-ip", false);

        final OfflinePlayer offline = plugin.getServer().getOfflinePlayer(uuid);
        boolean hasBypass;
        // At pre-login the account is usually not connected yet, so the permission checks apply
        // only to an existing session with the same UUID. Otherwise, operator status alone grants
        // the bypass.
        if (offline.isOnline() && offline.getPlayer() != null) {
            hasBypass = offline.getPlayer().hasPermission("lodestone.bookshelf.moderation.bypass")
                    || LuckPermsCompat.hasPermission(uuid, "lodestone.bookshelf.moderation.bypass");
        } else {
            hasBypass = offline.isOp();
        }

        if (hasBypass) return;

        // 1. Check active BAN
        final PlayerInfractionStorage.PlayerInfraction ban = infractionStorage.getActiveInfraction(uuid, PlayerInfractionStorage.InfractionType.BAN).join();

        if (ban != null) {
            // A ban without a stored reason shows a default text.
            final String reason = ban.reason() != null ? ban.reason() : "Banned by an operator";
            // An expiresAt of -1 marks a permanent ban. Otherwise the remaining time is expiresAt
            // minus the current time in milliseconds; an expiry 3,600,000 ms ahead passes one hour
            // to getTimeString.
            if (ban.expiresAt() == -1) {
                event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED,
                        MiniMessageHelper.deserialize("<red><bold>YOU ARE PERMANENTLY BANNED<reset>\n\n<red>" + reason));
            } else {
                event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED,
                        MiniMessageHelper.deserialize("<red><bold>YOU ARE BANNED<reset>\n\n<red>" + reason + "\n\n<red>Expires In: "
                                + StringHelper.getTimeString(ban.expiresAt() - System.currentTimeMillis())));
            }
            return;
        }

        // 2. Check active IP BAN by IP string
        final UUID fakeUUID = UUID.nameUUIDFromBytes(("ip:" + ip).getBytes());
        final PlayerInfractionStorage.PlayerInfraction ipBan = infractionStorage.getActiveInfraction(fakeUUID, PlayerInfractionStorage.InfractionType.IP_BAN).join();

        if (ipBan != null) {
            final String reason = ipBan.reason() != null ? ipBan.reason() : "Banned by an operator";
            if (ipBan.expiresAt() == -1) {
                event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED,
                        MiniMessageHelper.deserialize("<red><bold>YOUR IP IS PERMANENTLY BANNED<reset>\n\n<red>" + reason));
            } else {
                event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED,
                        MiniMessageHelper.deserialize("<red><bold>YOU ARE BANNED<reset>\n\n<red>" + reason + "\n\n<red>Expires In: "
                                + StringHelper.getTimeString(ipBan.expiresAt() - System.currentTimeMillis())));
            }
            return;
        }

        // 3. Alt detection
        if (dupeIp && infractionStorage instanceof MongoDBPlayerInfractionStorage mongoStorage) {
            try {
                final List<UUID> alts = mongoStorage.findAltsByIP(ip).get();
                for (final UUID alt : alts) {
                    // The joining account is skipped here because its own ban was already checked
                    // above.
                    if (alt.equals(uuid)) continue;
                    final PlayerInfractionStorage.PlayerInfraction altBan = infractionStorage.getActiveInfraction(alt, PlayerInfractionStorage.InfractionType.BAN).get();
                    if (altBan != null) {
                        final String reason = altBan.reason() != null ? altBan.reason() : "(Alt) Banned by an operator";
                        if (altBan.expiresAt() == -1) {
                            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED,
                                    MiniMessageHelper.deserialize("<red><bold>YOU ARE PERMANENTLY BANNED<reset>\n\n<red>" + reason));
                        } else {
                            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED,
                                    MiniMessageHelper.deserialize("<red><bold>YOU ARE BANNED<reset>\n\n<red>" + reason + "\n\n<red>Expires In: "
                                            + StringHelper.getTimeString(altBan.expiresAt() - System.currentTimeMillis())));
                        }
                        return;
                    }
                }
            } catch (Exception ignored) {}
        }
    }
}
