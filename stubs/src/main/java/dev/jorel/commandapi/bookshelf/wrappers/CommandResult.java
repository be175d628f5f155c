// Stand-in of CommandAPI for running Bookshelf outside a game server.
package dev.jorel.commandapi.bookshelf.wrappers;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public record CommandResult(Command command, String[] args) {

    public boolean execute(CommandSender target) {
        return command.execute(target, command.getName(), args);
    }
}
