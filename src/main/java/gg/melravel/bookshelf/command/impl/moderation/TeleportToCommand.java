/*
 * Teleports the player running the command to a single entity picked by an entity selector, then
 * confirms with the entity's name. Console senders are refused.
 */
package gg.melravel.bookshelf.command.impl.moderation;

import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class TeleportToCommand extends ToggleableCommand {

    private final BookshelfPlugin plugin;
    public TeleportToCommand(BookshelfPlugin plugin) {
        super(plugin, "teleportto", "moderation");
        withAliases("tpto");
        withPermission("lodestone.bookshelf.commands.moderation.teleportto");
        withArguments(
                new EntitySelectorArgument.OneEntity("target")
        );

        executes(this::executeCommand);
        this.plugin = plugin;
    }

    public void executeCommand(org.bukkit.command.CommandSender sender, CommandArguments args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
            return;
        }

        Entity target = (Entity) args.get("target");
        // A missing target ends the command with no reply.
        if (target == null) return;
        // Teleporting to an entity moves the player to that entity's current location, including
        // its world.
        player.teleport(target);

        player.sendMessage(MiniMessageHelper.deserialize("Teleported to %s.", target.getName()));
    }

}
