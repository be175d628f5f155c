/*
 * Carries the player, the armor stack and the slot it goes into. All three are set once in the
 * constructor and only read afterwards. Cancellation comes from BaseEvent, and so does the choice
 * between sync and async.
 */
package gg.melravel.bookshelf.event;

import gg.melravel.bookshelfapi.api.event.BaseEvent;

import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Fired by GeneralManager before a player puts on armor; cancelling it stops the equip.
 */
public class PlayerEquipArmorEvent extends BaseEvent {

    private final Player player;
    private final ItemStack itemStack;
    private final EquipmentSlot equipmentSlot;

    /**
     * Building the event off the main thread makes it asynchronous, through BaseEvent's
     * constructor.
     */
    public PlayerEquipArmorEvent(Player player, ItemStack itemStack, EquipmentSlot equipmentSlot) {
        this.player = player;
        this.itemStack = itemStack;
        this.equipmentSlot = equipmentSlot;
    }

    public Player getPlayer() {
        return player;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public EquipmentSlot getEquipmentSlot() {
        return equipmentSlot;
    }

}
