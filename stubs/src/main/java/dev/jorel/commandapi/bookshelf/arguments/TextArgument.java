// Stand-in of CommandAPI for running Bookshelf outside a game server.
package dev.jorel.commandapi.bookshelf.arguments;

import java.util.Deque;

import org.bukkit.command.CommandSender;

public class TextArgument extends Argument<String> {
    public TextArgument(String nodeName) {
        super(nodeName);
    }

    @Override
    public String parse(CommandSender sender, Deque<String> input) {
        String text = input.poll();
        // Single quotes and backslash escapes, which the game reads, stay as typed here.
        if (!text.startsWith("\"")) return text;
        while (text.length() < 2 || !text.endsWith("\"")) {
            if (input.isEmpty()) throw new IllegalArgumentException("Unclosed quoted string");
            text += " " + input.poll();
        }
        return text.substring(1, text.length() - 1);
    }
}
