// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
