// Stand-in of CommandAPI for running Bookshelf outside a game server.
package dev.jorel.commandapi.bookshelf.arguments;

import java.util.Deque;

import org.bukkit.command.CommandSender;

public class DoubleArgument extends Argument<Double> {
    private final double min;
    private final double max;

    public DoubleArgument(String nodeName) {
        this(nodeName, -Double.MAX_VALUE);
    }

    public DoubleArgument(String nodeName, double min) {
        this(nodeName, min, Double.MAX_VALUE);
    }

    public DoubleArgument(String nodeName, double min, double max) {
        super(nodeName);
        this.min = min;
        this.max = max;
    }

    @Override
    public Double parse(CommandSender sender, Deque<String> input) {
        // Double.parseDouble also takes forms such as 1e3 or NaN, which the game rejects; NaN then
        // passes both range checks.
        double value = parseDouble(input.poll());
        if (value < min) throw new IllegalArgumentException("Double must not be less than " + min + ", found " + value);
        if (value > max) throw new IllegalArgumentException("Double must not be more than " + max + ", found " + value);
        return value;
    }
}
