/*
 * Gives players three subcommands, get, set and reset, that read or change the maximum durability
 * of the item in their main hand. Each one first rejects non-player senders, then an empty hand,
 * then item meta that is not Damageable. The max-damage methods are looked up on the meta's
 * runtime class by reflection, so a server lacking them raises an exception that each subcommand
 * catches. Get falls back to the material's default durability, while set and reset report failure
 * instead.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.IntegerArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.lang.reflect.Method;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

public class MaxDurabilityCommand extends ToggleableCommand {

    private final BookshelfPlugin plugin;

    public MaxDurabilityCommand(BookshelfPlugin plugin) {
        super(plugin, "maxdurability", "utility");
        withPermission("lodestone.bookshelf.commands.utility.maxdurability");

        withSubcommand(
                new CommandAPICommand("get")
                        .executes((sender, args) -> {
                            // The get subcommand only reads and never writes the meta back.
                            if (sender instanceof Player player) {
                                ItemStack mainHand = player.getInventory().getItemInMainHand();
                                if (mainHand.getType().isEmpty()) {
                                    player.sendMessage(MiniMessageHelper.deserialize("<red>You are not holding an item!"));
                                    return;
                                }
                                // getItemMeta hands back a copy, so changes made to it reach the
                                // item only through the setItemMeta calls in set and reset.
                                ItemMeta itemMeta = mainHand.getItemMeta();
                                if (!(itemMeta instanceof Damageable damageable)) {
                                    player.sendMessage(MiniMessageHelper.deserialize("<red>This item does not support durability!"));
                                    return;
                                }
                                try {
                                    // getMethod finds only public methods, inherited ones
                                    // included, and a missing one throws and lands in the catch
                                    // below.
                                    Method hasMaxDamageMethod = damageable.getClass().getMethod("hasMaxDamage");
                                    Method getMaxDamageMethod = damageable.getClass().getMethod("getMaxDamage");
                                    hasMaxDamageMethod.setAccessible(true);
                                    getMaxDamageMethod.setAccessible(true);
                                    boolean hasMaxDamage = (boolean) hasMaxDamageMethod.invoke(damageable);
                                    // When the item carries no max damage of its own, the
                                    // material's default is shown instead, so an unmodified item
                                    // reports its material's value.
                                    int maxDamage = hasMaxDamage ? (int) getMaxDamageMethod.invoke(damageable) : mainHand.getType().getMaxDurability();
                                    player.sendMessage(MiniMessageHelper.deserialize("The max durability for this item is %s", maxDamage));
                                } catch (Throwable t) {
                                    player.sendMessage(MiniMessageHelper.deserialize("The max durability for this item is %s", mainHand.getType().getMaxDurability()));
                                }
                            } else {
                                sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
                            }
                        })
        );

        withSubcommand(
                new CommandAPICommand("set")
                        .withArguments(new IntegerArgument("max", 1))
                        .executes((sender, args) -> {
                            if (sender instanceof Player player) {
                                ItemStack mainHand = player.getInventory().getItemInMainHand();
                                if (mainHand.getType().isEmpty()) {
                                    player.sendMessage(MiniMessageHelper.deserialize("<red>You are not holding an item!"));
                                    return;
                                }
                                ItemMeta itemMeta = mainHand.getItemMeta();
                                if (!(itemMeta instanceof Damageable damageable)) {
                                    player.sendMessage(MiniMessageHelper.deserialize("<red>This item does not support durability!"));
                                    return;
                                }
                                // Index 0 is the max argument, the only argument of this
                                // subcommand.
                                if (args.get(0) instanceof Integer max) {
                                    try {
                                        // The lookup matches a setMaxDamage whose parameter is
                                        // declared as Integer, and a failed lookup or call goes to
                                        // the catch.
                                        Method setMaxDamageMethod = damageable.getClass().getMethod("setMaxDamage", Integer.class);
                                        setMaxDamageMethod.setAccessible(true);
                                        setMaxDamageMethod.invoke(damageable, max);
                                        // The edited meta copy is written back to the held stack,
                                        // and without this the change would not reach the item.
                                        mainHand.setItemMeta(damageable);
                                        player.sendMessage(MiniMessageHelper.deserialize("Set max durability of that item to %s", max));
                                    } catch (Throwable t) {
                                        // The stack trace goes to standard error, and the player
                                        // sees only a generic failure message.
                                        t.printStackTrace();
                                        player.sendMessage(MiniMessageHelper.deserialize("<red>This item does not support setting max durability!"));
                                    }
                                }
                            } else {
                                sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
                            }
                        })
        );

        // Reset writes the material's default durability as an explicit max damage rather than
        // clearing the value.
        withSubcommand(
                new CommandAPICommand("reset")
                        .executes((sender, args) -> {
                            if (sender instanceof Player player) {
                                ItemStack mainHand = player.getInventory().getItemInMainHand();
                                if (mainHand.getType().isEmpty()) {
                                    player.sendMessage(MiniMessageHelper.deserialize("<red>You are not holding an item!"));
                                    return;
                                }
                                ItemMeta itemMeta = mainHand.getItemMeta();
                                if (!(itemMeta instanceof Damageable damageable)) {
                                    player.sendMessage(MiniMessageHelper.deserialize("<red>This item does not have durability!"));
                                    return;
                                }
                                try {
                                    Method setMaxDamageMethod = damageable.getClass().getMethod("setMaxDamage", Integer.class);
                                    setMaxDamageMethod.setAccessible(true);
                                    // getMaxDurability returns a short, so it is widened and boxed
                                    // into an Integer to match the parameter type, since a boxed
                                    // Short would fail invoke's argument check.
                                    setMaxDamageMethod.invoke(damageable, Integer.valueOf(mainHand.getType().getMaxDurability()));
                                    mainHand.setItemMeta(damageable);
                                    player.sendMessage(MiniMessageHelper.deserialize("Reset max durability of this item to %s", mainHand.getType().getMaxDurability()));
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                    player.sendMessage(MiniMessageHelper.deserialize("<red>This item does not support resetting max durability!"));
                                }
                            } else {
                                sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
                            }
                        })
        );

        this.plugin = plugin;
    }

}
