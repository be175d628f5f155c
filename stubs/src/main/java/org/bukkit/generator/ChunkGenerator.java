// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit.generator;

public abstract class ChunkGenerator {
}
