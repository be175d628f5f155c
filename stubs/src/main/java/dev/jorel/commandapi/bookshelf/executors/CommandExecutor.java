// Stand-in of CommandAPI for running Bookshelf outside a game server.
package dev.jorel.commandapi.bookshelf.executors;

import org.bukkit.command.CommandSender;

@FunctionalInterface
public interface CommandExecutor {
    void run(CommandSender sender, CommandArguments args);
}
