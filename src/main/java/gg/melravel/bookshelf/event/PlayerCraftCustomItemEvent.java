package gg.melravel.bookshelf.event;

import gg.melravel.bookshelfapi.api.event.BaseEvent;
import gg.melravel.bookshelfapi.api.item.CustomItem;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Fired by /craft before the custom item is given; the ItemStack is the one the player receives,
 * and cancelling the event gives nothing.
 */
public class PlayerCraftCustomItemEvent extends BaseEvent {

    private final Player player;
    private final CustomItem customItem;
    private final ItemStack itemStack;

    public PlayerCraftCustomItemEvent(Player player, CustomItem customItem, ItemStack itemStack) {
        this.player = player;
        this.customItem = customItem;
        this.itemStack = itemStack;
    }

    public Player getPlayer() {
        return player;
    }

    public CustomItem getCustomItem() {
        return customItem;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

}
