/*
 * Registers gms, a shortcut that puts players into survival mode without naming a mode. If no
 * selector is typed, the sender must be a player and is the only target. Otherwise every selected
 * player is switched, and an empty selection is reported. The s flag stops targets from receiving
 * their notice.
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

public class GmsCommand extends AbstractGamemodeCommand {

	public GmsCommand(BookshelfPlugin plugin) {
		super(plugin, "gms");

		withPermission("lodestone.bookshelf.commands.gamemode.gms");

		withOptionalArguments(new EntitySelectorArgument.ManyPlayers("targets"));
		withOptionalArguments(new FlagArgument("flags", Set.of('s')));

		executes((sender, args) -> {
			@SuppressWarnings("unchecked")
			Collection<Player> players = (Collection<Player>) args.get("targets");
			if (players == null) {
				if (sender instanceof Player player) {
					// getName() is used as the mode text, so it must stay a key that setGamemode
					// matches, here gms.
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
