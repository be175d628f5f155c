// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity, InventoryHolder {
    @Override
    PlayerInventory getInventory();

    Inventory getEnderChest();

    InventoryView openInventory(Inventory inventory);

    ItemStack getItemOnCursor();

    void setItemOnCursor(ItemStack item);

    void setCooldown(Material material, int ticks);

    int getCooldown(Material material);

    GameMode getGameMode();

    void setGameMode(GameMode mode);
}
