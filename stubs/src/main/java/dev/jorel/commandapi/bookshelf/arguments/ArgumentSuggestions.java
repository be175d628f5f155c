// Stand-in of CommandAPI for running Bookshelf outside a game server.
package dev.jorel.commandapi.bookshelf.arguments;

import dev.jorel.commandapi.bookshelf.SuggestionInfo;

import java.util.function.Function;

@FunctionalInterface
public interface ArgumentSuggestions<CommandSender> {
    /**
     * CommandAPI's suggest also takes a SuggestionsBuilder and returns a CompletableFuture of
     * Suggestions.
     */
    String[] suggest(SuggestionInfo<CommandSender> info);

    static <CommandSender> ArgumentSuggestions<CommandSender> strings(String... suggestions) {
        return info -> suggestions;
    }

    static <CommandSender> ArgumentSuggestions<CommandSender> strings(Function<SuggestionInfo<CommandSender>, String[]> suggestions) {
        return suggestions::apply;
    }
}
