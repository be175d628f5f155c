// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit.scheduler;


public interface BukkitTask {
    int getTaskId();

    void cancel();
}
