/*
 * Opens an InventoryViewMenu for a player sender, showing the chosen player's inventory or their
 * own when none is given, after sending a warning that points to another installable module, and
 * plays a chest-open sound that only the viewer hears.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.PlayerArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelf.menu.InventoryViewMenu;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class InventorySeeCommand extends ToggleableCommand {

    public InventorySeeCommand(BookshelfPlugin plugin) {
        super(plugin, "inventorysee", "utility");
        withAliases("invsee", "isee");
        //arguments
        this.withOptionalArguments(new PlayerArgument("target"));

        withPermission("lodestone.bookshelf.commands.utility.inventorysee");

        executesPlayer((player, args) -> {
            // The optional target falls back to the sender.
            Player target = args.get(0) instanceof Player t ? t : player;

            player.sendMessage(MiniMessageHelper.deserialize("<yellow><bold>WARNING! <reset><yellow>This feature was lazily coded! Bookshelf has a built-in installation module that allows you to install InvSee++! To get started, run the command <underlined>\"/bookshelf install invsee\""));

            new InventoryViewMenu(plugin, player, target).open();
            // The sound uses the viewer's location, so it plays where they stand.
            player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 1, 1);
        });

    }

}
