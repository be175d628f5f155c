/*
 * Sets the sender's world, or for non-players the first world the server lists, to tick 13000
 * within the current day and reports the new time.
 */
package gg.melravel.bookshelf.command.impl.utility;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.World;
import org.bukkit.entity.Player;

public class NightCommand extends ToggleableCommand {

    public NightCommand(BookshelfPlugin plugin) {
        super(plugin, "night", "utility");
        withPermission("lodestone.bookshelf.commands.utility.night");
        executes((sender, args) -> {
            World world;
            if (sender instanceof Player player) {
                world = player.getWorld();
            } else {
                world = plugin.getServer().getWorlds().get(0);
            }
            long currentTime = world.getTime();
            // Integer division drops the partial day, so 20000 gives a day start of 0 and a new
            // time of 13000, earlier than the current one.
            long dayStart = (currentTime / 24000L) * 24000L;
            long newTime = dayStart + 13000L;
            world.setTime(newTime);
            sender.sendMessage(MiniMessageHelper.deserialize("Set the time to " + newTime));
        });
    }

}
