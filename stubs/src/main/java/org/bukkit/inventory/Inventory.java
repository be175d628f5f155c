// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit.inventory;

import java.util.HashMap;
import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryType;

public interface Inventory {
    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    ItemStack[] getContents();

    void setContents(ItemStack[] items);

    ItemStack[] getStorageContents();

    void clear();

    InventoryType getType();

    Location getLocation();
}
