// Stand-in of CommandAPI for running Bookshelf outside a game server.
package dev.jorel.commandapi.bookshelf.arguments;

import java.util.Deque;

import org.bukkit.command.CommandSender;

public class LiteralArgument extends Argument<String> {
    public LiteralArgument(String literal) {
        super(literal);
    }

    @Override
    public boolean isListed() {
        return false;
    }

    @Override
    public String parse(CommandSender sender, Deque<String> input) {
        if (!getNodeName().equals(input.poll())) throw new IllegalArgumentException("Incorrect argument for command");
        return getNodeName();
    }
}
