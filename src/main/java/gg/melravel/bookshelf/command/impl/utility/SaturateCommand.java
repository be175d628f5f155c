/*
 * Sets saturation to 20 for the sender or for selected players, optionally without telling the
 * targets. A player sender with no selector saturates themselves, while a non-player sender must
 * match at least one target. saturatePlayer confirms to the sender for every target other than the
 * sender.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfcmd.argument.FlagArgument;

import java.util.Collection;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SaturateCommand extends ToggleableCommand {

    public SaturateCommand(BookshelfPlugin plugin) {
        super(plugin, "saturate", "utility");
        withPermission("lodestone.bookshelf.commands.utility.saturate");
        withOptionalArguments(new EntitySelectorArgument.ManyPlayers("targets"));
        withOptionalArguments(new FlagArgument("flags", Set.of('s')));

        executes((sender, args) -> {
            // Stays null when the selector is left out, which sends a player sender to the
            // self-saturate branch.
            Collection<Player> players = (Collection<Player>) args.get("targets");
            // The s flag silences only the message to each target; the sender's confirmation is
            // unaffected.
            boolean isSilent = FlagArgument.hasFlags(args.getByClass("flags", String.class), "s");

            if (sender instanceof Player player) {
                if (players == null) {
                    saturatePlayer(player, player, isSilent);
                } else {
                    players.forEach(p -> saturatePlayer(player, p, isSilent));
                }
            } else {
                // A selector that matched nobody gives an empty collection. A non-player sender
                // then gets the players-only error, while a player sender simply sees nothing
                // happen.
                if (players != null && players.size() > 0) {
                    players.forEach(p -> saturatePlayer(sender, p, isSilent));
                } else {
                    sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
                }
            }
        });
    }

    private void saturatePlayer(CommandSender sender, Player target, boolean silent) {
        target.setSaturation(20.0f);

        if (!silent) {
            target.sendMessage(Component.text("You've been saturated!"));
        }

        // Skips the confirmation when a player saturates themselves, for example through a
        // selector that includes them, so they get only the target message unless silenced.
        if (!target.equals(sender)) {
            sender.sendMessage(MiniMessageHelper.deserialize("%s has been saturated!", target.getName()));
        }
    }

}
