// Stand-in of CommandAPI for running Bookshelf outside a game server.
package dev.jorel.commandapi.bookshelf.executors;

import org.bukkit.entity.Player;

@FunctionalInterface
public interface PlayerCommandExecutor {
    void run(Player player, CommandArguments args);
}
