// Stand-in of CommandAPI for running Bookshelf outside a game server.
package dev.jorel.commandapi.bookshelf.arguments;

import java.util.Deque;

import org.bukkit.Registry;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;

public class EnchantmentArgument extends Argument<Enchantment> {
    public EnchantmentArgument(String nodeName) {
        super(nodeName);
    }

    @Override
    public Enchantment parse(CommandSender sender, Deque<String> input) {
        return byKey(Registry.ENCHANTMENT, input.poll(), "Unknown enchantment: %s");
    }
}
