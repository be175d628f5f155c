package gg.melravel.bookshelf.menu;

import gg.melravel.bookshelf.BookshelfPlugin;

import org.bukkit.entity.Player;

/**
 * Shows the target's live inventory to the viewer, so changes go both ways.
 */
public class InventoryViewMenu {

    private final Player viewer;
    private final Player target;

    public InventoryViewMenu(BookshelfPlugin plugin, Player viewer, Player target) {
        this.viewer = viewer;
        this.target = target;
    }

    public void open() {
        viewer.openInventory(target.getInventory());
    }

}
