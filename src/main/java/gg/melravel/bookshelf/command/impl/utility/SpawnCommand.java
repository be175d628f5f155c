/*
 * Teleports the player who runs it to the spawn location of a world: the one named in the optional
 * argument, or else the world they are in now. Non-player senders get an error and nothing moves,
 * even when they name a world.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.WorldArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SpawnCommand extends ToggleableCommand {
    private final BookshelfPlugin plugin;

    public SpawnCommand(BookshelfPlugin plugin) {
        super(plugin, "spawn", "utility");
        this.withPermission("lodestone.bookshelf.commands.utility.spawn");
        this.withOptionalArguments(
                new WorldArgument("world")
        );
        this.executes(this::executeCommand);
        this.plugin = plugin;
    }

    public void executeCommand(CommandSender sender, CommandArguments args) {
        if (sender instanceof Player player) {
            // args.get(0) is null when the world argument is left out, so the instanceof test
            // falls through to the player's current world.
            World world = (args.get(0) instanceof World ? (World) args.get(0) : player.getWorld());
            player.teleport(world.getSpawnLocation());
            player.sendMessage(MiniMessageHelper.deserialize("You have been teleported to the spawn of %s", world.getName()));
        } else {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
        }
    }
}
