/*
 * Registers the vanish command (alias v) as a toggle: the caller's stored vanish flag is looked up
 * asynchronously and the vanish manager is told to do the opposite of the current state.
 */
package gg.melravel.bookshelf.command.impl.moderation;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelf.storage.player.PlayerDataStorage;

public class VanishCommand extends ToggleableCommand {
    public VanishCommand(BookshelfPlugin plugin, PlayerDataStorage playerDataStorage) {
        super(plugin, "vanish", "moderation");

        withPermission("lodestone.bookshelf.commands.moderation.vanish");
        withAliases("v");

        executesPlayer((player, args) -> {
            playerDataStorage.isVanished(player.getUniqueId()).thenAccept(isVanished -> {
                // Running vanish while already vanished unvanishes, so this command alone can
                // switch either way.
                if (isVanished) {
                    plugin.getVanishManager().unvanishPlayer(player);
                } else {
                    plugin.getVanishManager().vanishPlayer(player);
                }
            });
        });
    }
}
