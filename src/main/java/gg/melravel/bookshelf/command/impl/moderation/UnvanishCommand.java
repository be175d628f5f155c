/*
 * Registers the unvanish command (alias uv) for players. It reads the caller's vanish flag from
 * player storage, and only when that flag is set does it ask the plugin's vanish manager to
 * unvanish them; otherwise it only reports that they are already visible.
 */
package gg.melravel.bookshelf.command.impl.moderation;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelf.storage.player.PlayerDataStorage;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

public class UnvanishCommand extends ToggleableCommand {
    public UnvanishCommand(BookshelfPlugin plugin, PlayerDataStorage playerDataStorage) {
        super(plugin, "unvanish", "moderation");

        withAliases("uv");
        withPermission("lodestone.bookshelf.commands.moderation.unvanish");

        executesPlayer((player, args) -> {
            // The stored flag, not the vanish manager's own state, decides whether anything
            // happens.
            playerDataStorage.isVanished(player.getUniqueId()).thenAccept(isVanished -> {
                if (!isVanished) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>You are already unvanished"));
                    return;
                }

                plugin.getVanishManager().unvanishPlayer(player);
            });
        });
    }
}
