/*
 * Sets the world's time to 1000 ticks into the current day and reports the new value. It uses the
 * sender's world, or the server's first world when the sender is not a player.
 */
package gg.melravel.bookshelf.command.impl.utility;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.World;
import org.bukkit.entity.Player;

public class DayCommand extends ToggleableCommand {
    public DayCommand(BookshelfPlugin plugin) {
        super(plugin, "day", "utility");

        withPermission("lodestone.bookshelf.commands.utility.day");
        executes((sender, args) -> {
                World world = (sender instanceof Player) ? ((Player) sender).getWorld() : plugin.getServer().getWorlds().get(0);
                long currentTime = world.getTime();

                // Integer division rounds down to the start of the 24000-tick day, so a time of
                // 13000 gives dayStart 0 and newTime 1000.
                long dayStart = (currentTime / 24000) * 24000;
                long newTime = dayStart + 1000;
                world.setTime(newTime);

                sender.sendMessage(MiniMessageHelper.deserialize("Set the time to " + newTime));
        });
    }
}
