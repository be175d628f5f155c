/*
 * Teleports every online player to the sender, who must be a player, and then reports how many
 * players were moved.
 */
package gg.melravel.bookshelf.command.impl.moderation;

import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.entity.Player;

public class TeleportAllCommand extends ToggleableCommand {

    private final BookshelfPlugin plugin;
    public TeleportAllCommand(BookshelfPlugin plugin) {
        super(plugin, "teleportall", "moderation");
        withAliases("tpall");
        withPermission("lodestone.bookshelf.commands.moderation.teleportall");

        executes(this::executeCommand);
        // plugin is assigned after executes registers the method reference; executeCommand reads
        // it only when the command runs, by which time the constructor has finished.
        this.plugin = plugin;
    }

    public void executeCommand(org.bukkit.command.CommandSender sender, CommandArguments args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
            return;
        }

        // The sender is in the online list too, so they are teleported onto their own position.
        plugin.getServer().getOnlinePlayers().forEach(p -> p.teleport(player));
        // The count is the full online-player total, sender included; e.g. with 5 players online
        // the reply says 5.
        player.sendMessage(MiniMessageHelper.deserialize("Teleported %s players to %s.", plugin.getServer().getOnlinePlayers().size(), player.getName()));
    }

}
