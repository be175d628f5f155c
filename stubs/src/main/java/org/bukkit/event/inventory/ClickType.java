// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, SHIFT_LEFT, NUMBER_KEY
}
