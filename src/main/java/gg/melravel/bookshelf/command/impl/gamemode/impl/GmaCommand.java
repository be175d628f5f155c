/*
 * Registers gma, a shortcut that puts players into adventure mode without a mode argument. With no
 * selector, the sender must be a player and changes their own mode. With a selector, every matched
 * player is changed, and an empty match is reported. The s flag keeps affected players from being
 * told.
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

public class GmaCommand extends AbstractGamemodeCommand {

	public GmaCommand(BookshelfPlugin plugin) {
		super(plugin, "gma");

		withPermission("lodestone.bookshelf.commands.gamemode.gma");

		withOptionalArguments(new EntitySelectorArgument.ManyPlayers("targets"));
		withOptionalArguments(new FlagArgument("flags", Set.of('s')));

		executes((sender, args) -> {
			@SuppressWarnings("unchecked")
			Collection<Player> players = (Collection<Player>) args.get("targets");
			if (players == null) {
				if (sender instanceof Player player) {
					// getName() supplies the mode text, so it must stay one of the keys that
					// setGamemode accepts, here gma.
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
