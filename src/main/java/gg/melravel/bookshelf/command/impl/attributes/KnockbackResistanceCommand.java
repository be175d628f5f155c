/*
 * Reads and writes the base value of the Bukkit GENERIC_KNOCKBACK_RESISTANCE attribute directly
 * through getAttribute. reset sets the base to 0.0, set writes any value of at least 0.00 to every
 * selected player, and get shows one player's base value or the sender's own. getBaseValue leaves
 * out modifiers, so get can differ from the effective resistance. A player without the attribute
 * makes requireNonNull throw NullPointerException.
 */
package gg.melravel.bookshelf.command.impl.attributes;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.DoubleArgument;
import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.bookshelf.arguments.PlayerArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.List;
import java.util.Objects;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;

public class KnockbackResistanceCommand extends ToggleableCommand {
    public KnockbackResistanceCommand(BookshelfPlugin plugin) {
        super(plugin, "knockbackresistance", "attributes");
        withPermission("lodestone.bookshelf.commands.attributes.knockbackresistance");
        // reset: the selector is optional, so a player sender can reset itself with no arguments.
        withSubcommand(new CommandAPICommand("reset")
                .withOptionalArguments(
                        new EntitySelectorArgument.ManyPlayers("targets")
                )
                .executes((sender, args) -> {
                    //noinspection unchecked
                    List<Player> targets = (List<Player>) args.get("targets");
                    // Null (selector omitted) and an empty match are treated the same.
                    if (targets == null || targets.isEmpty()) {
                        if (sender instanceof Player) {
                            Player player = (Player) sender;
                            // Only the base value is changed, so modifiers on the attribute stay
                            // in place.
                            Objects.requireNonNull(player.getAttribute(Attribute.GENERIC_KNOCKBACK_RESISTANCE)).setBaseValue(0.0);
                            sender.sendMessage(MiniMessageHelper.deserialize("Reset your knockback resistance to 0.0"));
                        } else {
                            // A non-player sender has no attribute, so without targets it only
                            // gets the error.
                            sender.sendMessage(MiniMessageHelper.deserialize("<red>No targets found"));
                        }
                        return;
                    }
                    // Each target's base is set to 0.0 and confirmed in its own message.
                    for (Player target : targets) {
                        Objects.requireNonNull(target.getAttribute(Attribute.GENERIC_KNOCKBACK_RESISTANCE)).setBaseValue(0.0);
                        sender.sendMessage(MiniMessageHelper.deserialize("Reset " + target.getName() + "'s knockback resistance to 0.0"));
                    }
                })
        );
        // set: the DoubleArgument sets a minimum of 0.00 and no maximum, so input below zero is
        // rejected while parsing.
        withSubcommand(new CommandAPICommand("set")
                .withArguments(
                        new EntitySelectorArgument.ManyPlayers("targets")
                )
                .withArguments(
                        new DoubleArgument("knockback_resistance", 0.00)
                )
                .executes((sender, args) -> {
                    //noinspection unchecked
                    List<Player> targets = (List<Player>) args.get("targets");
                    // No fallback to the sender; with an empty or null list, nothing changes.
                    if (targets == null || targets.isEmpty()) {
                        sender.sendMessage(MiniMessageHelper.deserialize("<red>No targets found"));
                        return;
                    }
                    // Index 1 is knockback_resistance, and index 0 is targets.
                    Object resistanceObject = args.get(1);
                    if (!(resistanceObject instanceof Double)) {
                        return;
                    }
                    // The instanceof check above makes this unboxing cast succeed.
                    double newResistance = (double) resistanceObject;
                    // Every target gets the same base value. For example, 0.5 is written to each
                    // player with one confirmation line per player.
                    for (Player target : targets) {
                        Objects.requireNonNull(target.getAttribute(Attribute.GENERIC_KNOCKBACK_RESISTANCE)).setBaseValue(newResistance);
                        sender.sendMessage(MiniMessageHelper.deserialize("Set " + target.getName() + "'s knockback resistance to " + newResistance));
                    }
                })
        );
        // get: only player senders may run it, because the fallback reads the sender's own
        // attribute.
        withSubcommand(new CommandAPICommand("get")
                .withOptionalArguments(
                        new PlayerArgument("target")
                )
                .executesPlayer((player, args) -> {
                    // An omitted target is not a Player, so the sender's own base value is
                    // reported.
                    Object targetObject = args.get(0);
                    if (targetObject instanceof Player) {
                        Player target = (Player) targetObject;
                        player.sendMessage(MiniMessageHelper.deserialize(target.getName() + "'s knockback resistance is " + Objects.requireNonNull(target.getAttribute(Attribute.GENERIC_KNOCKBACK_RESISTANCE)).getBaseValue()));
                    } else {
                        player.sendMessage(MiniMessageHelper.deserialize("Your knockback resistance is " + Objects.requireNonNull(player.getAttribute(Attribute.GENERIC_KNOCKBACK_RESISTANCE)).getBaseValue()));
                    }
                }));
    }
}
