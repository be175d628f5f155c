// Stand-in of CommandAPI for running Bookshelf outside a game server.
package dev.jorel.commandapi.bookshelf.arguments;

import java.util.Deque;

import org.bukkit.command.CommandSender;

public class GreedyStringArgument extends Argument<String> {
    public GreedyStringArgument(String nodeName) {
        super(nodeName);
    }

    @Override
    public String parse(CommandSender sender, Deque<String> input) {
        String text = String.join(" ", input);
        input.clear();
        return text;
    }
}
