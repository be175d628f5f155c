/*
 * Registers gmc, a shortcut that puts players into creative mode with no mode argument. Without a
 * selector, a player sender changes their own mode and any other sender is refused. With a
 * selector, each matched player is changed, and an empty match gets its own message. The s flag
 * silences the targets.
 */
package gg.melravel.bookshelf.command.impl.gamemode.impl;

import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.impl.gamemode.AbstractGamemodeCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfcmd.argument.FlagArgument;

import java.util.Collection;
import java.util.Set;

import org.bukkit.entity.Player;

public class GmcCommand extends AbstractGamemodeCommand {

	public GmcCommand(BookshelfPlugin plugin) {
		super(plugin, "gmc");

		withPermission("lodestone.bookshelf.commands.gamemode.gmc");

		withOptionalArguments(new EntitySelectorArgument.ManyPlayers("targets"));
		withOptionalArguments(new FlagArgument("flags", Set.of('s')));

		executes((sender, args) -> {
			@SuppressWarnings("unchecked")
			Collection<Player> players = (Collection<Player>) args.get("targets");
			if (players == null) {
				if (sender instanceof Player player) {
					// The mode text comes from getName(), so it has to remain a setGamemode key,
					// here gmc.
					setGamemode(player, player, getName(), FlagArgument.hasFlags(args.getByClass("flags", String.class), "s"));
				} else {
					sender.sendMessage(MiniMessageHelper.deserialize("<red>A player is required to run this command here"));
				}
			} else {
				if (players.size() > 0) {
					players.forEach(p -> setGamemode(sender,  p, getName(), FlagArgument.hasFlags(args.getByClass("flags", String.class), "s")));
				} else {
					sender.sendMessage(MiniMessageHelper.deserialize("<red>There are no matching selectors"));
				}
			}
		});
	}
}
