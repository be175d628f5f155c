/*
 * Puts a cooldown on an item type for the player running the command, taking an item and a number
 * of seconds, then reports the item name and the length. Console senders get an error.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.IntegerArgument;
import dev.jorel.commandapi.bookshelf.arguments.ItemStackArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ItemCooldownCommand extends ToggleableCommand {

    private final BookshelfPlugin plugin;

    public ItemCooldownCommand(BookshelfPlugin plugin) {
        super(plugin, "itemcooldown", "utility");

        withAliases("ic");
        withPermission("lodestone.bookshelf.commands.utility.itemcooldown");

        withArguments(new ItemStackArgument("item"));
        withArguments(new IntegerArgument("seconds"));
        executes(this::executeCommand);
        this.plugin = plugin;
    }

    public void executeCommand(CommandSender sender, CommandArguments args) {
        if (sender instanceof Player player) {
            // If either argument is not of the expected type, nothing happens and no message is
            // sent.
            if (args.get(0) instanceof ItemStack itemStack) {
                if (args.get(1) instanceof Integer seconds) {
                    // The cooldown is per material, so every item of that type is affected;
                    // seconds become ticks at 20 per second, so 3 seconds gives 60 ticks.
                    player.setCooldown(itemStack.getType(), seconds * 20);
                    // getTimeString receives milliseconds, so 3 seconds is passed as 3000.
                    player.sendMessage(MiniMessageHelper.deserialize("Set cooldown of %s to %s", StringHelper.titleCase(itemStack.getType().name(), true), StringHelper.getTimeString(seconds * 1000)));
                }
            }
        } else {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
        }
    }

}
