/*
 * Sets the sender's world, or for non-players the first world the server lists, to tick 18000
 * within the current day and reports the new time.
 */
package gg.melravel.bookshelf.command.impl.utility;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.World;
import org.bukkit.entity.Player;

public class MidnightCommand extends ToggleableCommand {

    public MidnightCommand(BookshelfPlugin plugin) {
        super(plugin, "midnight", "utility");
        withPermission("lodestone.bookshelf.commands.utility.midnight");
        executes((sender, args) -> {
            World world;
            if (sender instanceof Player player) {
                world = player.getWorld();
            } else {
                world = plugin.getServer().getWorlds().get(0);
            }
            long currentTime = world.getTime();
            // The time is rounded down to a multiple of 24000 and then 18000 is added, so 6000
            // gives 0 and then 18000, and a later time such as 20000 moves backward to 18000.
            long dayStart = (currentTime / 24000L) * 24000L;
            long newTime = dayStart + 18000L;
            world.setTime(newTime);
            sender.sendMessage(MiniMessageHelper.deserialize("Set the time to " + newTime));
        });
    }

}
