/*
 * Sets the damage on the caller's main-hand item, either from a durability value the caller gives
 * or at random through the random subcommand. Both paths refuse empty hands and items whose meta
 * is not Damageable, change the meta, then write it back with setItemMeta so the stack carries the
 * change. Durability here means uses remaining, so the main path stores damage as the material's
 * maximum durability minus the requested value.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.IntegerArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.lang.reflect.Method;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

public class DurabilityCommand extends ToggleableCommand {

    private final BookshelfPlugin plugin;

    public DurabilityCommand(BookshelfPlugin plugin) {
        super(plugin, "durability", "utility");
        withPermission("lodestone.bookshelf.commands.utility.durability");
        withSubcommand(new CommandAPICommand("random").executes((sender, args) -> {
            if (sender instanceof Player player) {
                ItemStack itemInHand = player.getInventory().getItemInMainHand();
                if (itemInHand.getType().isEmpty()) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>You cannot change the durability of nothing!"));
                    return;
                }

                ItemMeta unknownMeta = itemInHand.getItemMeta();
                if (!(unknownMeta instanceof Damageable meta)) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>You cannot change the durability of this item!"));
                    return;
                }

                // hasMaxDamage/getMaxDamage only exist on newer APIs, so they are looked up reflectively
                try {
                    // If either lookup fails, or either invoke throws, the catch below falls back
                    // to the material's maximum durability.
                    Method hasMaxDamageMethod = meta.getClass().getMethod("hasMaxDamage");
                    Method getMaxDamageMethod = meta.getClass().getMethod("getMaxDamage");

                    boolean hasMaxDamage = (boolean) hasMaxDamageMethod.invoke(meta);
                    // A maximum set on the item itself takes precedence over the material's
                    // maximum durability.
                    int maxDamage = hasMaxDamage ? (Integer) getMaxDamageMethod.invoke(meta) : itemInHand.getType().getMaxDurability();
                    // Math.random() returns a value in [0, 1), so the damage lands between 0 and
                    // maxDamage minus 1. With a maximum of 250, the damage lands between 0 and
                    // 249.
                    meta.setDamage((int) (Math.random() * (maxDamage)));
                } catch (Throwable t) {
                    // Catching Throwable covers the missing-method case as well as any failure
                    // raised through invoke.
                    meta.setDamage((int) (Math.random() * itemInHand.getType().getMaxDurability()));
                }

                itemInHand.setItemMeta(meta);
                // This reports the remaining durability, as the main command does.
                player.sendMessage(MiniMessageHelper.deserialize("Changed the durability of your item to %s", itemInHand.getType().getMaxDurability() - meta.getDamage()));

            } else {
                sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
            }
        }));
        // The lower bound of 0 rules out negative durability. The upper bound depends on the
        // material, so it is checked later in executeCommand.
        withArguments(new IntegerArgument("durability", 0));
        executes(this::executeCommand);
        this.plugin = plugin;
    }


    public void executeCommand(CommandSender sender, CommandArguments args) {
        if (sender instanceof Player player) {
            // If the value is not an Integer, nothing changes and no message is sent.
            if (args.get(0) instanceof Integer durability) {
                ItemStack itemInHand = player.getInventory().getItemInMainHand();
                if (itemInHand.getType().isEmpty()) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>You cannot change the durability of nothing!"));
                    return;
                }
                ItemMeta unknownMeta = itemInHand.getItemMeta();
                if (!(unknownMeta instanceof Damageable meta)) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>You cannot change the durability of this item!"));
                    return;
                }
                // A value equal to the maximum is allowed and gives zero damage, which is a fully
                // repaired item.
                if (durability > itemInHand.getType().getMaxDurability()) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>That durability is too high!"));
                    return;
                }
                // Example: a material with maximum 250 and a requested durability of 100 stores
                // damage 150.
                meta.setDamage(itemInHand.getType().getMaxDurability() - durability);
                itemInHand.setItemMeta(meta);
                player.sendMessage(MiniMessageHelper.deserialize("Changed the durability of your item to %s", durability));
            }
        } else {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
        }

    }

}
