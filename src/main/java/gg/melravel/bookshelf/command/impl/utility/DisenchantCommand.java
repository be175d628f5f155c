/*
 * Strips enchantments from the main-hand item of the calling player or of each selected player,
 * and reports each removal back to the caller. An optional enchantment argument picks one
 * enchantment to remove. Without it, every enchantment on the item is cleared and the count is
 * reported. Only players may run it, and the caller's own hand is checked for an item before any
 * branch is taken, even when targets are given.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.EnchantmentArgument;
import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class DisenchantCommand extends ToggleableCommand {

    public DisenchantCommand(BookshelfPlugin plugin) {
        super(plugin, "disenchant", "utility");
        withPermission("lodestone.bookshelf.commands.utility.disenchant");
        // Both arguments are optional, so the handler has to cope with either being absent. A null
        // from args.get("target") is what sends the command to the caller's own item.
        withOptionalArguments(new EnchantmentArgument("enchantment"));
        withOptionalArguments(new EntitySelectorArgument.ManyPlayers("target"));
        executes((sender, args) -> {
            if (sender instanceof Player pl) {
                ItemStack item = pl.getInventory().getItemInMainHand();
                if (item.isEmpty()) {
                    pl.sendMessage(MiniMessageHelper.deserialize("<red>%s is not holding any item", pl.getName()));
                    return;
                }
                List<Player> targets = (List<Player>) args.get("target");
                // The enchantment is read by position 0, the first optional argument. When it is
                // absent the pattern does not match and the remove-all branch below runs instead.
                if (args.get(0) instanceof Enchantment enchantment) {
                    if (targets == null) {
                        if (!item.containsEnchantment(enchantment)) {
                            pl.sendMessage(MiniMessageHelper.deserialize("<red>%s's item does not have that enchantment", pl.getName()));
                            return;
                        } else {
                            item.removeEnchantment(enchantment);
                            pl.sendMessage(MiniMessageHelper.deserialize("Removed enchantment <gray>%s<reset> from %s's item", StringHelper.titleCase(enchantment.getKey().getKey(), true), pl.getName()));
                        }
                    } else {
                        targets.forEach(player -> {
                            ItemStack currentItem = player.getInventory().getItemInMainHand();
                            if (!currentItem.containsEnchantment(enchantment)) {
                                // Targets whose held item lacks the enchantment are skipped
                                // without a message, so the caller only hears about players whose
                                // item actually changed.
                                return;
                            } else {
                                currentItem.removeEnchantment(enchantment);
                                pl.sendMessage(MiniMessageHelper.deserialize("Removed enchantment <gray>%s<reset> from %s's item", StringHelper.titleCase(enchantment.getKey().getKey(), true), player.getName()));
                            }
                        });
                    }
                } else {
                    if (targets == null) {
                        // The count is kept in an AtomicInteger because a lambda cannot reassign a
                        // captured local. It ends equal to the number of enchantments the item
                        // had, so an item with two enchantments reports 2.
                        AtomicInteger enchantsRemoved = new AtomicInteger();
                        item.getEnchantments().forEach((ench, level) -> {
                            item.removeEnchantment(ench);
                            enchantsRemoved.getAndIncrement();
                        });
                        pl.sendMessage(MiniMessageHelper.deserialize("Removed %s enchantments from %s's item", enchantsRemoved.get(), pl.getName()));
                    } else {
                        targets.forEach(player -> {
                            ItemStack currentItem = player.getInventory().getItemInMainHand();
                            // Each target gets a fresh counter, so each message reports only that
                            // player's removals. A target holding an unenchanted item still
                            // produces a message with 0.
                            AtomicInteger enchantsRemoved = new AtomicInteger();
                            currentItem.getEnchantments().forEach((ench, level) -> {
                                currentItem.removeEnchantment(ench);
                                enchantsRemoved.getAndIncrement();
                            });
                            pl.sendMessage(MiniMessageHelper.deserialize("Removed %s enchantments from %s's item", enchantsRemoved.get(), player.getName()));
                        });
                    }
                }
            } else {
                sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
            }
        });
    }
}
