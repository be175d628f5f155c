/*
 * Holds custom items by id and runs an item's onHurt when a player hits an entity while holding
 * that item in the main hand. The constructor registers the listener, so items react as soon as
 * the manager exists. A held stack is matched through the id string stored in its persistent data
 * under CustomItem.ID_KEY.
 */
package gg.melravel.bookshelfapi.api.manager.impl;

import gg.melravel.bookshelfapi.api.item.CustomItem;
import gg.melravel.bookshelfapi.api.manager.ICustomItemManager;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.Nullable;

/**
 * Registered custom items by id. A player hitting an entity with a custom item in the main hand
 * runs that item's onHurt.
 */
public class APICustomItemManager implements ICustomItemManager, Listener {
    /**
     * Insertion order is kept, so getItems lists items in registration order; registering an id
     * again replaces the item but keeps its place.
     */
    private final Map<String, CustomItem> items = new LinkedHashMap<>();

    public APICustomItemManager(JavaPlugin plugin) {
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    public void register(CustomItem item) {
        items.put(item.id(), item);
    }

    @Override
    public Collection<CustomItem> getItems() {
        return items.values();
    }

    @Override
    public @Nullable CustomItem getItemById(String id) {
        return items.get(id);
    }

    @EventHandler
    public void on(EntityDamageByEntityEvent event) {
        // A projectile hit reports the projectile as damager, so such hits are skipped.
        if (!(event.getDamager() instanceof Player player)) return;
        ItemStack item = player.getInventory().getItemInMainHand();
        if (!item.hasItemMeta()) return;
        String id = item.getItemMeta().getPersistentDataContainer().get(CustomItem.ID_KEY, PersistentDataType.STRING);
        CustomItem customItem = id == null ? null : items.get(id);
        if (customItem != null) customItem.onHurt(player, event, item);
    }
}
