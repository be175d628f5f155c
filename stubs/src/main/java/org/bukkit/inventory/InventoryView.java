// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public interface InventoryView {
    Inventory getTopInventory();

    HumanEntity getPlayer();

    InventoryType getType();

    Component title();
}
