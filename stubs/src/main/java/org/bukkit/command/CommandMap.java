// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit.command;

import java.util.Map;

public interface CommandMap {
    Map<String, Command> getKnownCommands();
}
