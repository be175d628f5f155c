/*
 * Hides vanished players from players who are not vanished and mirrors vanish state from
 * PlayerDataStorage into an in-memory UUID cache. It also suppresses side effects that could
 * reveal them: item pickup unless they are sneaking, mob targeting, and the animations and sounds
 * of chests and barrels they use. When a vanished player right-clicks or closes one of these
 * containers, its location is recorded for 20 ticks. A PacketEvents send listener checks those
 * records to cancel block-action packets for the container and chest or barrel sounds near it sent
 * to other players. vanishPlayer and unvanishPlayer write to storage first, then update the cache
 * and call runVanishCheck. As a BukkitRunnable it also runs every tick to show vanished players an
 * action-bar reminder.
 */
package gg.melravel.bookshelf.manager;

import com.github.retrooper.packetevents.bookshelf.PacketEvents;
import com.github.retrooper.packetevents.bookshelf.event.PacketListenerAbstract;
import com.github.retrooper.packetevents.bookshelf.event.PacketSendEvent;
import com.github.retrooper.packetevents.bookshelf.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.bookshelf.wrapper.play.server.WrapperPlayServerBlockAction;
import com.github.retrooper.packetevents.bookshelf.wrapper.play.server.WrapperPlayServerSoundEffect;

import gg.melravel.bookshelf.storage.player.PlayerDataStorage;
import gg.melravel.bookshelfapi.api.Task;
import gg.melravel.bookshelfapi.api.manager.IVanishManager;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerAttemptPickupItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Manages player vanish functionality.
 * Handles player visibility, chest animation hiding, and sound dampening.
 */
public class VanishManager extends BukkitRunnable implements Listener, IVanishManager {

  private final JavaPlugin plugin;
  private final PacketListenerAbstract packetListener;
  /**
   * Containers whose block-action packets are cancelled. The set is concurrent because
   * PacketEvents send listeners may run off the main thread while scheduler tasks remove entries.
   */
  private final Set<Location> vanishedChests = ConcurrentHashMap.newKeySet();
  private final Set<Player> vanishedPlayers = new HashSet<>();
  private final PlayerDataStorage playerDataStorage;
  /**
   * Keyed by block location. Entries are removed 20 ticks after the open or close, and the sound
   * filter also drops any entry older than 1000 ms.
   */
  private final Map<Location, VanishedChestOpen> recentVanishedChestOpens = new ConcurrentHashMap<>();

  /**
   * Every in-memory vanish check in this class reads this set: isVanished, the event handlers,
   * runVanishCheck and run().
   */
  private final Set<UUID> vanishedCache = ConcurrentHashMap.newKeySet();

  /**
   * Creates a new vanish manager.
   *
   * @param plugin The plugin instance
   * @param playerDataStorage The player data storage
   */
  public VanishManager(
    JavaPlugin plugin,
    PlayerDataStorage playerDataStorage
  ) {
    this.plugin = plugin;
    this.playerDataStorage = playerDataStorage;

    // Create packet listener for chest animation and sound dampening
    this.packetListener =
      new PacketListenerAbstract() {
        @Override
        public void onPacketSend(PacketSendEvent event) {
          // Only handle packets sent to players
          if (
            !(
              event.getPlayer() instanceof Player player
            )
          ) return;

          // Prevent seeing animations for vanished chests
          if (
            event.getPacketType() ==
            PacketType.Play.Server.BLOCK_ACTION
          ) {
            // BLOCK_ACTION packets also cover other kinds of block, so the packet is cancelled
            // only when the live block is a chest or barrel, the action id is 0 or 1, and the
            // location is tracked.
            WrapperPlayServerBlockAction wrapper =
              new WrapperPlayServerBlockAction(
                event
              );

            int actionId = wrapper.getActionId();
            // Location equality compares world, coordinates, yaw and pitch. Both this Location and
            // Block.getLocation() leave yaw and pitch at zero, so the same block position matches
            // the tracked key.
            Location containerLoc = new Location(
              player.getWorld(),
              wrapper.getBlockPosition().x,
              wrapper.getBlockPosition().y,
              wrapper.getBlockPosition().z
            );

            // The block type comes from the server's world at that position, not from the packet.
            Material blockType = player
              .getWorld()
              .getBlockAt(containerLoc)
              .getType();

            if (
              (blockType == Material.CHEST ||
                blockType == Material.BARREL) &&
              (actionId == 1 || actionId == 0) &&
              vanishedChests.contains(containerLoc)
            ) {
              event.setCancelled(true);
            }

            // Prevent hearing sounds for vanished chests
          } else if (
            event.getPacketType() ==
            PacketType.Play.Server.SOUND_EFFECT
          ) {
            WrapperPlayServerSoundEffect wrapper =
              new WrapperPlayServerSoundEffect(
                event
              );

            // Any exception while reading or matching the sound leaves the packet sent unchanged.
            try {
              String soundKey = wrapper
                .getSound()
                .getName()
                .getKey();

              if (
                soundKey.equals("block.chest.open") ||
                soundKey.equals("block.chest.close") ||
                soundKey.equals(
                  "block.barrel.open"
                ) ||
                soundKey.equals("block.barrel.close")
              ) {
                // Cancel sound if it's close to a chest opened by a vanished player
                long now = System.currentTimeMillis();

                // Clean up entries older than 1 second
                recentVanishedChestOpens
                  .entrySet()
                  .removeIf(entry ->
                    now - entry.getValue().timestamp() > 1000
                  );

                // Every recent open is checked, and a single match in range is enough to cancel.
                for (Map.Entry<
                  Location,
                  VanishedChestOpen
                > entry : recentVanishedChestOpens.entrySet()) {
                  Location containerLoc = entry.getKey();
                  VanishedChestOpen openInfo = entry.getValue();

                  // Don't cancel sounds for the player who opened the chest
                  if (
                    player
                      .getUniqueId()
                      .equals(openInfo.player())
                  ) continue;

                  // Check if sound is from same world and within 8 blocks. The packet carries the
                  // sound's position times 8.
                  if (
                    player
                      .getWorld()
                      .equals(containerLoc.getWorld()) &&
                    new Location(
                      player.getWorld(),
                      wrapper.getEffectPosition().x / 8.0,
                      wrapper.getEffectPosition().y / 8.0,
                      wrapper.getEffectPosition().z / 8.0
                    )
                      .distanceSquared(
                        containerLoc
                      ) <
                      64
                  ) {
                    // Example: effect position (80, 512, 16) is (10, 64, 2) in blocks, which is 3
                    // blocks from a chest at (10, 64, 5). Its squared distance is 9, which is
                    // under 64, so the sound is cancelled. The limit is strictly less than 8
                    // blocks.
                    event.setCancelled(true);
                    break;
                  }
                }
              }
            } catch (Exception ignored) {}
          }
        }
      };

    // Register packet listener
    PacketEvents
      .getAPI()
      .getEventManager()
      .registerListener(packetListener);
    // Runs run() first after one tick, then every tick after that.
    runTaskTimer(plugin, 1, 1);
  }

  /**
   * Tracks chest interactions from vanished players.
   *
   * @param event The player interaction event
   */
  @EventHandler(priority = EventPriority.MONITOR)
  public void on(PlayerInteractEvent event) {
    Player player = event.getPlayer();
    // Only players in the cache are tracked, and the cache is filled on join from storage.
    if (!vanishedCache.contains(player.getUniqueId())) return;
    // At MONITOR with cancelled events still delivered, a right-click that another plugin
    // cancelled is still recorded.
    if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
      Block block = event.getClickedBlock();
      if (
        block != null &&
        (block.getType() == Material.CHEST ||
          block.getType() == Material.BARREL)
      ) {
        // Track this chest as vanished
        vanishedChests.add(block.getLocation());
        // A repeat open of the same container replaces the entry, which resets its owner and
        // timestamp.
        recentVanishedChestOpens.put(
          block.getLocation(),
          new VanishedChestOpen(
            player.getUniqueId(),
            System.currentTimeMillis()
          )
        );

        // Remove the track shortly after (giving enough time for animation)
        plugin
          .getServer()
          .getScheduler()
          .runTaskLater(
            plugin,
            () -> {
              // 20 ticks is about one second at the normal 20 ticks per second, close to the 1000
              // ms age limit in the sound filter.
              vanishedChests.remove(
                block.getLocation()
              );
              recentVanishedChestOpens.remove(
                block.getLocation()
              );
            },
            20L
          );
      }
    }
  }

  /**
   * Tracks a chest or barrel again when a vanished player closes it, however long it was open, so
   * its closing animation and sound are hidden too.
   *
   * @param event The inventory close event
   */
  @EventHandler(priority = EventPriority.MONITOR)
  public void on(InventoryCloseEvent event) {
    // getLocation() is null for inventories not tied to a place in the world, and those exit
    // early.
    Location location = event.getInventory().getLocation();
    if (
      location == null ||
      !vanishedCache.contains(event.getPlayer().getUniqueId()) ||
      (location.getBlock().getType() != Material.CHEST &&
        location.getBlock().getType() != Material.BARREL)
    ) return;
    vanishedChests.add(location);
    recentVanishedChestOpens.put(
      location,
      new VanishedChestOpen(
        event.getPlayer().getUniqueId(),
        System.currentTimeMillis()
      )
    );
    plugin
      .getServer()
      .getScheduler()
      .runTaskLater(
        plugin,
        () -> {
          vanishedChests.remove(location);
          recentVanishedChestOpens.remove(location);
        },
        20L
      );
  }

  @EventHandler(priority = EventPriority.MONITOR)
  public void on(PlayerJoinEvent event) {
    Player player = event.getPlayer();
    // Vanish state is awaited from storage, so the join message can still be cleared. The cache
    // must be updated before visibility is recomputed.
    CompletableFuture
      .completedFuture(playerDataStorage.isVanished(player.getUniqueId()).join())
      .thenAccept(isVanished -> {
        // thenAccept on an already completed future runs at once on this thread, so the join
        // message is cleared while the event is still being handled.
        if (isVanished) {
          player.setGlowing(true);
          event.joinMessage(null);
          vanishedPlayers.add(player);
          vanishedCache.add(player.getUniqueId());
        } else {
          vanishedCache.remove(player.getUniqueId());
        }

        // Visibility is recomputed for every online pair, not only the joining player, and is
        // deferred through Task.later rather than run inside the join event.
        Task.later(plugin, this::runVanishCheck, 1L);
      });
  }

  @EventHandler(priority = EventPriority.MONITOR)
  public void on(PlayerQuitEvent event) {
    Player player = event.getPlayer();

    CompletableFuture
      .completedFuture(playerDataStorage.isVanished(player.getUniqueId()).join())
      .thenAccept(isVanished -> {
        // A vanished player who leaves is shown to each online player, and each online player to
        // them, which undoes what runVanishCheck hid.
        if (isVanished) {
          plugin
            .getServer()
            .getOnlinePlayers()
            .forEach(p -> {
              p.showPlayer(plugin, player);
              player.showPlayer(plugin, p);
            });
        }

        if (isVanished) {
          // Whether the quit message is hidden depends on the stored state read here, not on
          // vanishedCache.
          event.quitMessage(null);
        }

        vanishedPlayers.removeIf(p ->
          p
            .getUniqueId()
            .equals(player.getUniqueId())
        );
        // The cache entry is dropped whatever the stored state, so a rejoin always reloads it from
        // storage.
        vanishedCache.remove(player.getUniqueId());
      });
  }

  @EventHandler(priority = EventPriority.HIGHEST)
  public void on(PlayerAttemptPickupItemEvent event) {
    Player player = event.getPlayer();
    // Sneaking is the only way a vanished player's pickup goes ahead through this handler.
    if (
      vanishedCache.contains(player.getUniqueId()) &&
      !player.isSneaking()
    ) {
      event.setCancelled(true);
    }
  }

  @EventHandler(priority = EventPriority.HIGHEST)
  public void on(EntityTargetEvent event) {
    // Any entity trying to target a vanished player is stopped, whatever the target reason.
    if (
      event.getTarget() instanceof
      Player player &&
      vanishedCache.contains(player.getUniqueId())
    ) {
      event.setCancelled(true);
    }
  }

  @Override
  public void vanishPlayer(Player player) {
    // State in memory changes on the main thread once the storage write completes. If the write
    // fails, the message, glow and visibility update are skipped.
    playerDataStorage
      .setVanished(player.getUniqueId(), true)
      .thenRun(() -> Task.run(plugin, () -> {
        player.sendMessage(
          MiniMessageHelper.deserialize(
            "You are now vanished"
          )
        );
        player.setGlowing(true);
        vanishedPlayers.add(player);
        vanishedCache.add(player.getUniqueId());
        runVanishCheck();
      }));
  }

  @Override
  public void unvanishPlayer(Player player) {
    playerDataStorage
      .setVanished(player.getUniqueId(), false)
      .thenRun(() -> Task.run(plugin, () -> {
        // Clears the action bar, because run() stops resending the reminder once the cache no
        // longer holds this player.
        player.sendActionBar(Component.empty());
        player.sendMessage(
          MiniMessageHelper.deserialize(
            "You are now unvanished"
          )
        );
        player.setGlowing(false);
        vanishedPlayers.remove(player);
        vanishedCache.remove(player.getUniqueId());
        runVanishCheck();
      }));
  }

  @Override
  public boolean isVanished(Player player) {
    // Reads only the cache, so straight after vanishPlayer or unvanishPlayer it still reports the
    // old state until the storage write completes.
    return vanishedCache.contains(player.getUniqueId());
  }

  @Override
  public boolean isVanished(UUID uniqueId) {
    return vanishedCache.contains(uniqueId);
  }

  @Override
  public void setVanished(Player player, boolean vanished) {
    if (vanished) {
      vanishPlayer(player);
    } else {
      unvanishPlayer(player);
    }
  }

  @Override
  public void setVanished(UUID uniqueId, boolean vanished) {
    Player player = plugin
      .getServer()
      .getPlayer(uniqueId);

    // Offline players are skipped, and their stored state is left unchanged.
    if (player != null) {
      setVanished(player, vanished);
    }
  }

  /**
   * Unregisters the packet listener and clears chest tracking; it does not cancel the per-tick
   * task or clear the vanish cache.
   */
  public void cleanup() {
    // Remove packet listener
    PacketEvents
      .getAPI()
      .getEventManager()
      .unregisterListener(packetListener);
    vanishedChests.clear();
    recentVanishedChestOpens.clear();
  }

  /**
   * Walks each ordered pair of online players, including each player paired with itself. Two
   * vanished players see each other, a vanished player is hidden from one who is not, and two
   * unvanished players see each other. Example: with A vanished and B not, the pair (A, B) hides A
   * from B, and the pair (B, A) reaches the pIsVanished branch and hides A from B again.
   */
  public void runVanishCheck() {
    plugin
      .getServer()
      .getOnlinePlayers()
      .forEach(player -> {
        boolean isVanished = vanishedCache.contains(
          player.getUniqueId()
        );
        plugin
          .getServer()
          .getOnlinePlayers()
          .forEach(p -> {
            boolean pIsVanished =
              vanishedCache.contains(
                p.getUniqueId()
              );
            if (isVanished && pIsVanished) {
              player.showPlayer(
                plugin,
                p
              );
              p.showPlayer(
                plugin,
                player
              );
            } else if (isVanished) {
              p.hidePlayer(plugin, player);
            } else if (pIsVanished) {
              player.hidePlayer(plugin, p);
            } else {
              player.showPlayer(
                plugin,
                p
              );
              p.showPlayer(
                plugin,
                player
              );
            }
          });
      });
  }

  @Override
  public void run() {
    // Resends the reminder every tick to each player in the cache.
    plugin
      .getServer()
      .getOnlinePlayers()
      .forEach(player -> {
        if (
          vanishedCache.contains(player.getUniqueId())
        ) {
          player.sendActionBar(
            MiniMessageHelper.deserialize(
              "<green>You are currently vanished"
            )
          );
        }
      });
  }

  /**
   * Who opened or closed a container and when, in epoch milliseconds, for the sound filter's age
   * check and its opener check.
   */
  private record VanishedChestOpen(UUID player, long timestamp) {}
}
