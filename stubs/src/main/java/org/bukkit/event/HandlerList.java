// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit.event;

// The stand-in's plugin manager keeps the handlers itself, by event class.
public class HandlerList {
}
