// Stand-in of CommandAPI for running Bookshelf outside a game server.
package dev.jorel.commandapi.bookshelf.arguments;

import java.util.Deque;

import org.bukkit.command.CommandSender;

public class BooleanArgument extends Argument<Boolean> {
    public BooleanArgument(String nodeName) {
        super(nodeName);
    }

    @Override
    public Boolean parse(CommandSender sender, Deque<String> input) {
        String text = input.poll();
        if (!text.equals("true") && !text.equals("false")) {
            throw new IllegalArgumentException("Invalid boolean, expected 'true' or 'false' but found '" + text + "'");
        }
        return Boolean.valueOf(text);
    }
}
