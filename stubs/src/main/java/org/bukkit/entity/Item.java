// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit.entity;

public interface Item extends Entity {
}
