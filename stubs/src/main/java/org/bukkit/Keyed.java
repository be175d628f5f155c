// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
