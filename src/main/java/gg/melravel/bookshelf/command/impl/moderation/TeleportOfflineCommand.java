/*
 * Teleports the player running the command to the stored offline location of a target. The
 * location is read from the target's section of the plugin's player data under "offline_location".
 * The stored value is a semicolon-separated string of world name, x, y, z, yaw and pitch, which is
 * split and parsed into a Bukkit Location.
 */
package gg.melravel.bookshelf.command.impl.moderation;

import dev.jorel.commandapi.bookshelf.arguments.OfflinePlayerArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class TeleportOfflineCommand extends ToggleableCommand {
    public TeleportOfflineCommand(BookshelfPlugin plugin) {
        super(plugin, "teleportoffline", "moderation");
        withPermission("lodestone.bookshelf.commands.moderation.teleportoffline");
        withAliases("tpoffline");
        withArguments(
                new OfflinePlayerArgument("target")
        );

        executes((sender, args) -> {
           if (!(sender instanceof Player player)) {
               sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
               return;
           }

           // If the argument does not resolve to an OfflinePlayer, the command ends without a
           // reply.
           if (!(args.get(0) instanceof OfflinePlayer target)) return;

           ConfigurationSection section = plugin.players().getSection(target.getUniqueId());
           // A target with no stored section, or a section lacking the key, gets a red notice
           // naming them.
           if (section == null || !section.contains("offline_location")) {
               player.sendMessage(MiniMessageHelper.deserialize("<red>%s doesn't have an offline location!", target.getName()));
               return;
           }

           try {
               String offlineLocation = section.getString("offline_location");
               // The assert runs only when assertions are enabled. Otherwise a null value fails at
               // the split below and lands in the catch.
               assert offlineLocation != null;
               String[] slicedData = offlineLocation.split(";");

               // Parts are read by index. For example, "world;10.5;64;-3.2;90;0" gives world
               // "world", x 10.5, y 64, z -3.2, yaw 90 and pitch 0. Fewer than six parts, or a
               // part that is not a number, throws.
               Location location = new Location(Bukkit.getWorld(slicedData[0]), Double.parseDouble(slicedData[1]), Double.parseDouble(slicedData[2]), Double.parseDouble(slicedData[3]), Float.parseFloat(slicedData[4]), Float.parseFloat(slicedData[5]));
               player.teleport(location);

               player.sendMessage(MiniMessageHelper.deserialize("Teleported to %s's offline location!", target.getName()));
           } catch (Exception ignored) {
                // Any failure while parsing or teleporting ends here with the same message, and
                // the exception itself is discarded.
                player.sendMessage(MiniMessageHelper.deserialize("Couldn't parse %s's offline location! Possible corrupted location?", target.getName()));
           }

        });
    }
}
