/*
 * Registers the gamemode command: a required mode word, then optional player selectors and an
 * optional s flag. All three are handled by the shared executeCommand.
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

public class GamemodeCommand extends AbstractGamemodeCommand {

    public GamemodeCommand(BookshelfPlugin plugin) {
        super(plugin, "gamemode");

        withPermission("lodestone.bookshelf.commands.gamemode.gamemode");

        // The suggestions only guide typing. Numbers and short forms such as 1 or gmc also work,
        // because setGamemode recognises them.
        withArguments(new StringArgument("type").replaceSuggestions(ArgumentSuggestions.strings(info -> Stream.of("survival",  "adventure", "creative", "spectator").sorted(Comparator.reverseOrder()).toArray(String[]::new))));
        withOptionalArguments(new EntitySelectorArgument.ManyPlayers("targets"));
        withOptionalArguments(new FlagArgument("flags", Set.of('s')));

        // executesPlayer limits the handler to players, so the sender is the fallback target when
        // no selector is given.
        executesPlayer(this::executeCommand);
    }
}
