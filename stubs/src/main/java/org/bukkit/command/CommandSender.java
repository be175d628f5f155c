// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import org.bukkit.Server;
import org.bukkit.permissions.Permissible;

public interface CommandSender extends Audience, Permissible {
    Server getServer();

    String getName();
}
