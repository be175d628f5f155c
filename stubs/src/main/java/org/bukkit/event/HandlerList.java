// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit.event;

public class HandlerList {
}
