// Stand-in of CommandAPI for running Bookshelf outside a game server.
package dev.jorel.commandapi.bookshelf.arguments;

import dev.jorel.commandapi.bookshelf.wrappers.CommandResult;

import java.util.Deque;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/** The rest of the line: a known command's label and its arguments. */
public class CommandArgument extends Argument<CommandResult> {
    public CommandArgument(String nodeName) {
        super(nodeName);
    }

    @Override
    public CommandResult parse(CommandSender sender, Deque<String> input) {
        Command command = Bukkit.getServer().getCommandMap().getKnownCommands().get(input.poll().toLowerCase(Locale.ROOT));
        if (command == null) throw new IllegalArgumentException("Unknown or incomplete command, see below for error");
        String[] args = input.toArray(new String[0]);
        input.clear();
        return new CommandResult(command, args);
    }
}
