// Stand-in of CommandAPI for running Bookshelf outside a game server.
package dev.jorel.commandapi.bookshelf.arguments;

import java.util.Deque;

import org.bukkit.Registry;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

public class ItemStackArgument extends Argument<ItemStack> {
    public ItemStackArgument(String nodeName) {
        super(nodeName);
    }

    @Override
    public ItemStack parse(CommandSender sender, Deque<String> input) {
        // Item data such as diamond_sword[damage=5], which the game accepts, is not parsed here.
        return new ItemStack(byKey(Registry.MATERIAL, input.poll(), "Unknown item '%s'"), 1);
    }
}
