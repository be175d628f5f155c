/*
 * Registers the gm command: a mode word, then optional player selectors and an optional s flag,
 * all passed to the shared executeCommand. Only its name and permission differ from the gamemode
 * command.
 */
package gg.melravel.bookshelf.command.impl.gamemode.impl;

import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.impl.gamemode.AbstractGamemodeCommand;
import gg.melravel.bookshelfcmd.argument.FlagArgument;

import java.util.Comparator;
import java.util.Set;
import java.util.stream.Stream;

public class GamemodeAliasCommand extends AbstractGamemodeCommand {
	public GamemodeAliasCommand(BookshelfPlugin plugin) {
		super(plugin, "gm");

		withPermission("lodestone.bookshelf.commands.gamemode.gm");

		// The suggestions come out in reverse alphabetical order: survival, spectator, creative,
		// adventure. Other text is still accepted and checked later in setGamemode.
		withArguments(new StringArgument("type").replaceSuggestions(ArgumentSuggestions.strings(info -> Stream.of("survival",  "adventure", "creative", "spectator").sorted(Comparator.reverseOrder()).toArray(String[]::new))));
		withOptionalArguments(new EntitySelectorArgument.ManyPlayers("targets"));
		withOptionalArguments(new FlagArgument("flags", Set.of('s')));

		executesPlayer(this::executeCommand);
	}
}
