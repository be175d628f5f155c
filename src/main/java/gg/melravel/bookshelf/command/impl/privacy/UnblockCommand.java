/*
 * Registers the unblock command, the reverse of block. It resolves one online player and rejects
 * the caller themselves. Without the vanish bypass permission, it also rejects hidden or vanished
 * targets. It then removes the target's UUID from the caller's stored block list if it is there.
 */
package gg.melravel.bookshelf.command.impl.privacy;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.storage.player.PlayerDataStorage;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.entity.Player;

public class UnblockCommand extends CommandAPICommand {

    public UnblockCommand(BookshelfPlugin plugin, PlayerDataStorage playerDataStorage) {
        super("unblock");

        withArguments(
                new EntitySelectorArgument.OnePlayer("target")
                        .replaceSuggestions(ArgumentSuggestions.strings(i -> plugin.getServer().getOnlinePlayers().stream().map(Player::getName).toArray(String[]::new)))
        );

        executesPlayer((player, args) -> {
            if (args.get(0) instanceof Player target) {
                // Because the argument resolves to an online player, an offline player who was
                // blocked cannot be chosen through this command.
                if (target == player)  {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>You cannot unblock yourself"));
                    return;
                }

                // The visibility check mirrors block's, so a vanished player is reported as not
                // found.
                if (!player.hasPermission("lodestone.bookshelf.vanish.bypass") && (!player.canSee(target) || plugin.getVanishManager().isVanished(target))) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>No player was found"));
                    return;
                }

                playerDataStorage.getBlockedPlayers(player.getUniqueId()).thenAccept(blockedPlayers -> {
                    // Removal is only attempted for a UUID that is in the list; otherwise the
                    // caller is told the player is not blocked.
                    if (!blockedPlayers.contains(target.getUniqueId())) {
                        player.sendMessage(MiniMessageHelper.deserialize("<red>That player is not blocked"));
                        return;
                    }

                    playerDataStorage.removeBlockedPlayer(player.getUniqueId(), target.getUniqueId());
                    player.sendMessage(MiniMessageHelper.deserialize("%s has been unblocked", target.getName()));
                });
            }
        });
    }
}
