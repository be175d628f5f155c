package gg.melravel.bookshelf.command.impl.vanilla;

import dev.jorel.commandapi.bookshelf.arguments.IntegerArgument;
import dev.jorel.commandapi.bookshelf.arguments.ItemStackArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Command to give the command executor an item.
 */
public class GiveCommand extends ToggleableCommand {

    /**
     * Creates a new give command.
     *
     * @param plugin The Bookshelf plugin
     */
    public GiveCommand(BookshelfPlugin plugin) {
        super(plugin, "give", "vanilla", false);

        withAliases("i", "item");
        withPermission("lodestone.bookshelf.commands.vanilla.give");

        withArguments(new ItemStackArgument("item"));
        withOptionalArguments(new IntegerArgument("count", 1));

        executesPlayer(this::executeCommand);
    }

    /**
     * Executes the command.
     *
     * @param player The player executing the command
     * @param args   The command arguments
     */
    public void executeCommand(Player player, CommandArguments args) {
        if (args.get(0) instanceof ItemStack itemStack) {
            // The optional count defaults to 1. The argument bounds it to 1 or more, and it reaches
            // setAmount unchanged.
            Integer amount = args.get(1) instanceof Integer ? (Integer) args.get(1) : 1;
            assert amount != null;
            // The stack parsed from the argument is resized in place and then handed to the
            // inventory.
            itemStack.setAmount(amount);
            // Only the executing player receives the item; there is no target argument. What does
            // not fit in the inventory drops at the player's feet.
            player.getInventory().addItem(itemStack).values().forEach(left -> player.getWorld().dropItem(player.getLocation(), left));
            player.sendMessage(MiniMessageHelper.deserialize("Gave %s %s to %s.",
                    amount, StringHelper.titleCase(itemStack.getType().name(), true), player.getName()));
        }
    }
}
