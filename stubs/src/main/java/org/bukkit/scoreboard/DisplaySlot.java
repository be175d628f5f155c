// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit.scoreboard;

public enum DisplaySlot {
    SIDEBAR
}
