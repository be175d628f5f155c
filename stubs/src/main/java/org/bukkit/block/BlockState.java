// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit.block;

import org.bukkit.Material;

public interface BlockState {
    Material getType();
}
