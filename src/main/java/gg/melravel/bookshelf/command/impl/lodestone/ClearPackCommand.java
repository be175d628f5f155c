/*
 * Clears the server resource packs of the sender or of a named online player, and only a player
 * can run it. With no argument the sender is the target. With a name, the target is looked up
 * among online players, and an unknown name gets a red error and nothing is cleared.
 */
package gg.melravel.bookshelf.command.impl.lodestone;

import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.entity.Player;

public class ClearPackCommand extends ToggleableCommand {

    private final BookshelfPlugin plugin;
    public ClearPackCommand(BookshelfPlugin plugin) {
        super(plugin, "clearpack");
        this.plugin = plugin;
        withPermission("lodestone.bookshelf.commands.clearpack");
        withOptionalArguments(
                new StringArgument("target")
                        .replaceSuggestions(ArgumentSuggestions.strings(info -> plugin.getServer().getOnlinePlayers().stream().map(Player::getName).toList().toArray(String[]::new)))
        );

        executesPlayer(this::executeCommand);
    }

    public void executeCommand(Player player, CommandArguments arguments) {
        Player target = player;
        // Index 0 is the optional target; when it is absent the sender stays the target set above.
        if (arguments.get(0) instanceof String targetName) {
            target = plugin.getServer().getPlayer(targetName);
            if (target == null) {
                player.sendMessage(MiniMessageHelper.deserialize("<red>That player doesn't exist!"));
                return;
            }
        }
        // Success sends no message to either the sender or the target.
        target.clearResourcePacks();
    }

}
