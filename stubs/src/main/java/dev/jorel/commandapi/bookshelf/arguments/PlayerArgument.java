// Stand-in of CommandAPI for running Bookshelf outside a game server.
package dev.jorel.commandapi.bookshelf.arguments;

import java.util.Deque;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PlayerArgument extends Argument<Player> {
    public PlayerArgument(String nodeName) {
        super(nodeName);
    }

    @Override
    public Player parse(CommandSender sender, Deque<String> input) {
        return EntitySelectorArgument.onePlayer(sender, input.poll());
    }
}
