/*
 * Teleports the sender, or an optional other player, to a back location read from that player's
 * stored section, then tells the sender the outcome. The location is a semicolon-separated string
 * parsed field by field. Any failure while parsing or teleporting is reported as a possibly
 * corrupted location.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.PlayerArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class BackCommand extends ToggleableCommand {

    private final BookshelfPlugin plugin;

    public BackCommand(BookshelfPlugin plugin) {
        super(plugin, "back", "utility");
        withPermission("lodestone.bookshelf.commands.utility.back");
        withOptionalArguments(new PlayerArgument("target"));
        executes(this::executeCommand);
        this.plugin = plugin;
    }

    public void executeCommand(CommandSender sender, CommandArguments args) {
        if (sender instanceof Player) {
            final Player player = (Player) sender;
            // With no target argument the sender is their own target.
            final Player target = (args.get(0) instanceof Player) ? (Player) args.get(0) : player;

            final ConfigurationSection section = plugin.players().getSection(target.getUniqueId());
            // A missing section and a missing key give the same reply.
            if (section == null || !section.contains("back_location")) {
                player.sendMessage(MiniMessageHelper.deserialize("<red>%s doesn't have a back location!", target.getName()));
                return;
            }

            try {
                final String offlineLocation = section.getString("back_location");
                // The assert runs only when assertions are enabled; otherwise a null string fails
                // at split and lands in the catch below.
                assert offlineLocation != null;
                // Expected layout is world name, x, y, z, yaw, pitch, so world;10.5;64;-3.0;90;0
                // becomes world at (10.5, 64, -3.0) with yaw 90 and pitch 0.
                final String[] slicedData = offlineLocation.split(";");

                final Location location = new Location(Bukkit.getWorld(slicedData[0]), Double.parseDouble(slicedData[1]),
                        Double.parseDouble(slicedData[2]), Double.parseDouble(slicedData[3]), Float.parseFloat(slicedData[4]),
                        Float.parseFloat(slicedData[5]));

                target.teleport(location);
                player.sendMessage(MiniMessageHelper.deserialize("Teleported %s back location!", (target == player ? "your" : String.format("%s to their", target.getName())), target.getName()));
            } catch (Exception ignored) {
                // Fewer than six fields or a non-numeric field throws and ends up here.
                player.sendMessage(MiniMessageHelper.deserialize("Couldn't parse %s's back location! Possible corrupted location?", target.getName()));
            }
        } else {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
        }
    }

}
