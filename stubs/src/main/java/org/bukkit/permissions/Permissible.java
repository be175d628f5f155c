// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit.permissions;

public interface Permissible extends ServerOperator {
    boolean hasPermission(String name);
}
