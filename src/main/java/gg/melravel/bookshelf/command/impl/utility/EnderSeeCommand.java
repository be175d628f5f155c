/*
 * Opens an ender chest inventory for the calling player: the named target's if one is given,
 * otherwise the caller's own. It then plays the ender chest opening sound at the caller's
 * location. Registering with executesPlayer limits the command to player senders, which is why the
 * sender can be used as a Player without a check.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.PlayerArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class EnderSeeCommand extends ToggleableCommand {

    public EnderSeeCommand(BookshelfPlugin plugin) {
        super(plugin, "endersee", "utility");
        withAliases("echest", "enderchest", "esee", "enderchestsee", "ec");
        withOptionalArguments(new PlayerArgument("target"));
        withPermission("lodestone.bookshelf.commands.utility.enderchest");
        executesPlayer((player, args) -> {
            Player target = (args.get(0) instanceof Player playerInstance) ? playerInstance : player;
            player.openInventory(target.getEnderChest());
            player.playSound(player.getLocation(), Sound.BLOCK_ENDER_CHEST_OPEN, 1f, 1f);
        });

    }
}
