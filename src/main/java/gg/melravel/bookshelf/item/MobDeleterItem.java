/*
 * Defines a stick item that cancels the damage of any hit made with it and deletes the struck
 * entity from the world unless that entity is a player.
 */
package gg.melravel.bookshelf.item;

import gg.melravel.bookshelfapi.api.item.CustomItem;
import gg.melravel.bookshelfapi.api.item.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;

public class MobDeleterItem extends CustomItem {
  @Override
  public String id() {
    return "MOB_DELETER";
  }

  @Override
  public void builder(ItemBuilder builder) {
    builder
      .type(Material.STICK)
      .title("<red>Mob Deleter")
      .lore("<yellow><bold>LEFT-CLICK <reset><gray>a mob to delete them.");
  }

  @Override
  public void onHurt(
    Player player,
    EntityDamageByEntityEvent event,
    ItemStack item
  ) {
    // Cancelled before the player check, so a player struck with this item also takes no damage.
    event.setCancelled(true);
    if (event.getEntity() instanceof Player) return;
    event.getEntity().remove();
  }
}
