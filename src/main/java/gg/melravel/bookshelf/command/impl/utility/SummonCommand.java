/*
 * Spawns one or more entities of a chosen type, either at a given location or at the sender's own
 * position. The mob type is required, while the location and the amount are optional and are read
 * by position in executeCommand.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.EntityTypeArgument;
import dev.jorel.commandapi.bookshelf.arguments.IntegerArgument;
import dev.jorel.commandapi.bookshelf.arguments.LocationArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class SummonCommand extends ToggleableCommand {
    private final BookshelfPlugin plugin;

    public SummonCommand(BookshelfPlugin plugin) {
        super(plugin, "summon", "utility", false);
        this.withPermission("lodestone.bookshelf.commands.utility.summon");

        this.withArguments(
                new EntityTypeArgument("mob")
        );

        this.withOptionalArguments(
                new LocationArgument("location")
        );

        this.withOptionalArguments(
                new IntegerArgument("amount")
        );

        this.executes(this::executeCommand);
        this.plugin = plugin;
    }

    public void executeCommand(CommandSender sender, CommandArguments args) {
        if (!(args.get(0) instanceof EntityType entityType)) return;

        // The amount comes from index 2 when index 1 holds a Location, otherwise from index 1 if
        // it is an Integer, and defaults to 1; for example mob, location and 3 gives three spawns,
        // while mob alone gives one. An amount of 0 or less spawns nothing because the loops never
        // run.
        int amount = args.get(1) instanceof Location ? (args.get(2) instanceof Integer ? (Integer) args.get(2) : 1) : (args.get(1) instanceof Integer i ? i : 1);

        if (args.get(1) instanceof Location loc) {
            for (int i = 0; i < amount; i++) {
                // Each entity spawns in the location's own world, so a given location works for a
                // console sender too.
                loc.getWorld().spawnEntity(loc, entityType);
            }
        } else {
            // Without a location the sender must be a player, whose world and current position are
            // used.
            if (sender instanceof Player player) {
                for (int i = 0; i < amount; i++) {
                    player.getWorld().spawnEntity(player.getLocation(), entityType);
                }
            } else {
                sender.sendMessage(MiniMessageHelper.deserialize("<red>You must be a player to execute this command"));
            }
        }
    }
}
