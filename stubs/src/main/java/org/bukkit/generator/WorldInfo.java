// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit.generator;

import org.bukkit.World;

public interface WorldInfo {
    String getName();

    World.Environment getEnvironment();

    int getMinHeight();

    int getMaxHeight();
}
