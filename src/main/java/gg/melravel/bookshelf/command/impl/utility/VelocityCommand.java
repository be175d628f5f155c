/*
 * Sets a player's velocity to a vector given as three numbers, applied to an optional named player
 * or else to the sender. The new vector replaces the current motion rather than adding to it, and
 * the sender gets the values back.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.DoubleArgument;
import dev.jorel.commandapi.bookshelf.arguments.PlayerArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class VelocityCommand extends ToggleableCommand {
    public VelocityCommand(BookshelfPlugin plugin) {
        super(plugin, "velocity", "utility");
        this.withPermission("lodestone.bookshelf.commands.utility.velocity");

        this.withArguments(
                new DoubleArgument("x")
        );

        this.withArguments(
                new DoubleArgument("y")
        );

        this.withArguments(
                new DoubleArgument("z")
        );

        this.withOptionalArguments(
                new PlayerArgument("target")
        );

        this.executes(this::executeCommand);
    }

    public void executeCommand(CommandSender sender, CommandArguments args) {
        // The three components are read by position; if any is not a Double the command ends with
        // no message.
        if (!(args.get(0) instanceof Double x) || !(args.get(1) instanceof Double y) || !(args.get(2) instanceof Double z)) return;

        Player target = (args.get(3) instanceof Player t ? t : null);

        if (target == null) {
            // With no target given, only a player sender can stand in as the target; any other
            // sender gets an error.
            if (!(sender instanceof Player player)) {
                sender.sendMessage(MiniMessageHelper.deserialize("<red>A player is required to run this command"));
                return;
            }
            target = player;
        }

        // For example 0 1 0 launches the target straight up with a speed of 1 on the y axis and no
        // sideways motion.
        target.setVelocity(new Vector(x, y, z));
        sender.sendMessage(MiniMessageHelper.deserialize("Set %s's velocity to %s, %s, %s", target.getName(), x, y, z));
    }
}
