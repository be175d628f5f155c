// Stand-in of CommandAPI for running Bookshelf outside a game server.
package dev.jorel.commandapi.bookshelf.arguments;

import java.util.Deque;

import org.bukkit.command.CommandSender;

public class IntegerArgument extends Argument<Integer> {
    private final int min;
    private final int max;

    public IntegerArgument(String nodeName) {
        this(nodeName, Integer.MIN_VALUE);
    }

    public IntegerArgument(String nodeName, int min) {
        this(nodeName, min, Integer.MAX_VALUE);
    }

    public IntegerArgument(String nodeName, int min, int max) {
        super(nodeName);
        this.min = min;
        this.max = max;
    }

    @Override
    public Integer parse(CommandSender sender, Deque<String> input) {
        String text = input.poll();
        int value;
        try {
            // Integer.parseInt also takes a leading plus, so +5 gives 5, where the game answers
            // Expected integer.
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid integer '" + text + "'");
        }
        if (value < min) throw new IllegalArgumentException("Integer must not be less than " + min + ", found " + value);
        if (value > max) throw new IllegalArgumentException("Integer must not be more than " + max + ", found " + value);
        return value;
    }
}
