/*
 * Blocks damage between players while the is_pvp_enabled config flag is false, both for direct
 * hits and for projectiles whose shooter is a player. The flag is read from config on every damage
 * event and changed through setPVPEnabled, which sets and then saves it. Building the manager
 * registers it as a Bukkit listener, so it needs no separate registration step.
 */
package gg.melravel.bookshelf.manager;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelfapi.api.manager.IGameManager;

import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class GameManager implements IGameManager, Listener {

  private final BookshelfPlugin plugin;

  public GameManager(BookshelfPlugin plugin) {
    this.plugin = plugin;

    plugin.getServer().getPluginManager().registerEvents(this, plugin);
  }

  /**
   * HIGHEST runs after LOWEST through HIGH handlers, so a cancellation here follows most other
   * plugins' decisions.
   */
  @EventHandler(priority = EventPriority.HIGHEST)
  public void on(EntityDamageByEntityEvent event) {
    // Example: with the flag false, an arrow shot by a player into a player matches the second
    // group and is cancelled. An arrow from a non-player shooter, or a player hitting a mob,
    // matches neither group.
    if (
      (
          event.getDamager() instanceof Player &&
          event.getEntity() instanceof Player &&
          !isPVPEnabled()
        )
        ||
        (
          event.getDamager() instanceof Projectile projectile &&
          (
            projectile.getShooter() instanceof Player &&
            (
              event.getEntity() instanceof Player &&
              !isPVPEnabled()
            )
          )
        )
    ) event.setCancelled(true);
  }

  @Override
  public boolean isPVPEnabled() {
    return plugin.config().getBoolean("is_pvp_enabled");
  }

  @Override
  public void setPVPEnabled(boolean value) {
    plugin.config().set("is_pvp_enabled", value);
    plugin.config().save();
  }
}
