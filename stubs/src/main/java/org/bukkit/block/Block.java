// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface Block {
    Material getType();

    void setType(Material type);

    Location getLocation();

    Block getRelative(BlockFace face);

    boolean isEmpty();

    boolean isSolid();

    boolean isPassable();
}
