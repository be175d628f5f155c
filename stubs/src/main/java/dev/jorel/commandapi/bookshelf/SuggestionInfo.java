// Stand-in of CommandAPI for running Bookshelf outside a game server.
package dev.jorel.commandapi.bookshelf;

public record SuggestionInfo<CommandSender>(CommandSender sender) {
}
