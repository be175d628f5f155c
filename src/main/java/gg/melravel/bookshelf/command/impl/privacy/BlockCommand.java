/*
 * Registers the block command, which adds one online player to the caller's stored block list. The
 * framework resolves the target, which is then checked for self-blocking and for visibility. Only
 * after that is the caller's list fetched from storage, and the target's UUID is added if it is
 * not already there.
 */
package gg.melravel.bookshelf.command.impl.privacy;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.storage.player.PlayerDataStorage;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.entity.Player;

public class BlockCommand extends CommandAPICommand {
    public BlockCommand(BookshelfPlugin plugin, PlayerDataStorage playerDataStorage) {
        super("block");

        withArguments(
                new EntitySelectorArgument.OnePlayer("target")
                        .replaceSuggestions(ArgumentSuggestions.strings(i -> plugin.getServer().getOnlinePlayers().stream().map(Player::getName).toArray(String[]::new)))
        );

        executesPlayer((player, args) -> {
            if (args.get(0) instanceof Player target) {
                if (target == player) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>You cannot block yourself"));
                    return;
                }

                // Without the bypass permission, a target the caller cannot see or who is vanished
                // gets the same message as a player who is not there.
                if (!player.hasPermission("lodestone.bookshelf.vanish.bypass") && (!player.canSee(target) || plugin.getVanishManager().isVanished(target))) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>No player was found"));
                    return;
                }

                playerDataStorage.getBlockedPlayers(player.getUniqueId()).thenAccept(blockedPlayers -> {
                    // A duplicate block is rejected rather than written again.
                    if (blockedPlayers.contains(target.getUniqueId())) {
                        player.sendMessage(MiniMessageHelper.deserialize("<red>You've already blocked that player"));
                        return;
                    }

                    playerDataStorage.addBlockedPlayer(player.getUniqueId(), target.getUniqueId());
                    player.sendMessage(MiniMessageHelper.deserialize("%s <reset>has been blocked", target.getName()));
                });
            }
        });
    }
}
