/*
 * Sets the display name of the item in a player's main hand from the text typed after the command.
 * The constructor sets the permission and the one argument, and hands execution to executeCommand,
 * which checks the sender, the argument and the held item in turn before it edits the item's meta
 * in place.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.GreedyStringArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Renames the held item; the rest of the line is the name, parsed as MiniMessage.
 */
public class RenameCommand extends ToggleableCommand {

    public RenameCommand(BookshelfPlugin plugin) {
        super(plugin, "rename", "utility");
        withPermission("lodestone.bookshelf.commands.utility.rename");
        // GreedyStringArgument takes the rest of the line, spaces included, so "rename <gold>Big
        // Sword" names the item "Big Sword" in gold.
        withArguments(new GreedyStringArgument("name"));
        executes(this::executeCommand);
    }

    /**
     * Non-players get an error. A player whose first argument is not a String gets no reply at
     * all. An empty main hand is refused before any meta is touched.
     */
    public void executeCommand(CommandSender sender, CommandArguments args) {
        if (sender instanceof Player player) {
            if (args.get(0) instanceof String name) {
                ItemStack mainHand = player.getInventory().getItemInMainHand();
                if (mainHand.getType().isEmpty()) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>You cannot rename nothing!"));
                    return;
                }
                // Item names render italic by default, so italics are switched off.
                mainHand.editMeta(meta -> meta.displayName(MiniMessageHelper.deserialize(name).decoration(TextDecoration.ITALIC, false)));
                player.sendMessage(MiniMessageHelper.deserialize("Changed the name of your item!"));
            }
        } else {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
        }
    }

}
