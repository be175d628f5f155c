/*
 * Broadcasts a message to the whole server for senders holding the announce permission, also under
 * the alias "broadcast". The message is prefixed with the "announcement_prefix" value from the
 * plugin config.
 */
package gg.melravel.bookshelf.command.impl.moderation;

import dev.jorel.commandapi.bookshelf.arguments.GreedyStringArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.Bukkit;

public class AnnounceCommand extends ToggleableCommand {
    public AnnounceCommand(BookshelfPlugin plugin) {
        super(plugin, "announce", "moderation");
        withPermission("lodestone.bookshelf.commands.moderation.announce");
        withAliases("broadcast");
        withArguments(
                new GreedyStringArgument("message")
        );

        executes((sender, args) -> {
            String message = (String) args.get("message");

            if (message == null) {
                sender.sendMessage(MiniMessageHelper.deserialize("<red>Please supply a message"));
                return;
            }

            Bukkit.broadcast(
                    MiniMessageHelper.deserialize("%s<reset>%s",
                            plugin.config().getString("announcement_prefix"),
                            message
                    )
            );
        });
    }
}
