/*
 * Replies with the ping, in milliseconds, of the sender or of another player given as the optional
 * target. Only players can run it.
 */
package gg.melravel.bookshelf.command.impl.lodestone;

import dev.jorel.commandapi.bookshelf.arguments.PlayerArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.entity.Player;

public class PingCommand extends ToggleableCommand {

    public PingCommand(BookshelfPlugin plugin) {
        super(plugin, "ping");

        withOptionalArguments(
                new PlayerArgument("target")
        );

        executesPlayer(this::executeCommand);
    }

    public void executeCommand(Player player, CommandArguments arguments) {
        // Without a target argument the sender is asked about themselves.
        Player target = arguments.get(0) instanceof Player targetPlayer ? targetPlayer : player;
        // A vanished target other than the sender gets the same reply as a missing player, so the
        // reply does not show they are online.
        if (target != player && plugin.getVanishManager().isVanished(target)) {
            player.sendMessage(MiniMessageHelper.deserialize("<red>No player was found"));
            return;
        }

        // The possessive is "Your" for the sender and the name plus "'s" otherwise. For example, a
        // target named Alex with a ping of 42 gives "Alex's ping is 42 ms!".
        player.sendMessage(MiniMessageHelper.deserialize("%s ping is <yellow>%s <reset>ms!", target == player ? "Your" : String.format("%s's", target.getName()), target.getPing()));
    }

}
