// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {
    private boolean cancelled;

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    private final InventoryView view;
    private final Inventory clickedInventory;
    private final int slot;
    private final ClickType click;
    private final int hotbarKey;

    // The real one also takes the slot type and the inventory action; nothing here reads them.
    public InventoryClickEvent(InventoryView view, Inventory clickedInventory, int slot, ClickType click, int key) {
        this.view = view;
        this.clickedInventory = clickedInventory;
        this.slot = slot;
        this.click = click;
        this.hotbarKey = key;
    }

    public InventoryView getView() {
        return view;
    }

    public HumanEntity getWhoClicked() {
        return view.getPlayer();
    }

    public int getSlot() {
        return slot;
    }

    public ClickType getClick() {
        return click;
    }

    public int getHotbarButton() {
        return hotbarKey;
    }

    /**
     * This reads the constructor's inventory at the given slot, while Paper's event reads the view
     * at the raw slot and returns the stored item for a click outside the window.
     */
    public ItemStack getCurrentItem() {
        return clickedInventory.getItem(slot);
    }

    public ItemStack getCursor() {
        return view.getPlayer().getItemOnCursor();
    }
}
