// Stand-in game server: what a player has open (a top inventory over their own).
package standin.server;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

record StandInView(Inventory top, Inventory bottom, HumanEntity player, InventoryType type, Component title) implements InventoryView {
    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    @Override
    public InventoryType getType() {
        return type;
    }
}
