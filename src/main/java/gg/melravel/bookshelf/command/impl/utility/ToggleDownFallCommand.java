/*
 * Clears the weather in one world: the sender's world for a player, or the first world the server
 * lists for any other sender. It always turns a storm off rather than flipping the current state.
 */
package gg.melravel.bookshelf.command.impl.utility;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.World;
import org.bukkit.entity.Player;

public class ToggleDownFallCommand extends ToggleableCommand {
    public ToggleDownFallCommand(BookshelfPlugin plugin) {
        super(plugin, "toggledownfall", "utility");
        this.withPermission("lodestone.bookshelf.commands.utility.toggledownfall");
        this.executes((sender, args) -> {
            // For a non-player sender the server's world list must not be empty, since get(0) is
            // used.
            World world = (sender instanceof Player ? ((Player) sender).getWorld() : plugin.getServer().getWorlds().get(0));

            world.setStorm(false);
            world.setWeatherDuration(0);

            sender.sendMessage(MiniMessageHelper.deserialize("Set the weather to clear"));
        });
    }
}
