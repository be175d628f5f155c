package gg.melravel.bookshelfapi.api.item;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;

/**
 * An item known by its id. Every stack built from getBuilder() carries the id under ID_KEY, which
 * is how a held stack is matched back to its CustomItem.
 */
public abstract class CustomItem {
    public static final NamespacedKey ID_KEY = new NamespacedKey("bookshelf", "custom_item");

    public abstract String id();

    public abstract void builder(ItemBuilder builder);

    /**
     * Runs when a player holding this item in the main hand hits an entity.
     */
    public void onHurt(Player player, EntityDamageByEntityEvent event, ItemStack item) {}

    public ItemBuilder getBuilder() {
        ItemBuilder builder = new ItemBuilder(id());
        builder(builder);
        return builder;
    }
}
