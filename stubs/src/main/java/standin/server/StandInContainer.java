// Stand-in game server: the block state of a container (chest, barrel, shulker box) with its inventory.
package standin.server;

import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.Inventory;

public class StandInContainer implements BlockState, BlockInventoryHolder {
    private final StandInInventory inventory;

    public StandInContainer(Material type) {
        InventoryType inventoryType = type == Material.BARREL ? InventoryType.BARREL
                : type == Material.SHULKER_BOX ? InventoryType.SHULKER_BOX : InventoryType.CHEST;
        this.inventory = new StandInInventory(inventoryType);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
