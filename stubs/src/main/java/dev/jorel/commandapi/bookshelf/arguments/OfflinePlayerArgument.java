// Stand-in of CommandAPI for running Bookshelf outside a game server.
package dev.jorel.commandapi.bookshelf.arguments;

import java.util.Deque;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class OfflinePlayerArgument extends Argument<OfflinePlayer> {
    public OfflinePlayerArgument(String nodeName) {
        super(nodeName);
    }

    @Override
    public OfflinePlayer parse(CommandSender sender, Deque<String> input) {
        return Bukkit.getOfflinePlayer(input.poll());
    }
}
