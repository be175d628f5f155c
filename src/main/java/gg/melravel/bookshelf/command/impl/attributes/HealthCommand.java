/*
 * Manages player health through the Bukkit GENERIC_MAX_HEALTH attribute and setHealth, without
 * going through AttributeCompat. reset heals the selected players to the base value of their max
 * health, set writes a current health that must fit both the argument range 1..2048 and each
 * target's own max, and get reports current health. The attribute is fetched through
 * Objects.requireNonNull, so a player without it makes the command throw NullPointerException.
 */
package gg.melravel.bookshelf.command.impl.attributes;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.DoubleArgument;
import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.bookshelf.arguments.PlayerArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfcmd.argument.FlagArgument;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;

public class HealthCommand extends ToggleableCommand {
    public HealthCommand(BookshelfPlugin plugin) {
        super(plugin, "health", "attributes");

        withPermission("lodestone.bookshelf.commands.attributes.health");

        // reset: the selector is optional, and a player sender with no targets resets itself.
        withSubcommand(new CommandAPICommand("reset")
                .withOptionalArguments(
                        new EntitySelectorArgument.ManyPlayers("targets")
                )
                .executes((sender, args) -> {
                    //noinspection unchecked
                    List<Player> targets = (List<Player>) args.get("targets");
                    // Null (selector omitted) and empty (no match) both fall back to the sender.
                    if (targets == null || targets.isEmpty()) {
                        if (sender instanceof Player) {
                            Player player = (Player) sender;
                            // Heals to the base value, which ignores attribute modifiers. This
                            // self path sends no confirmation.
                            player.setHealth(Objects.requireNonNull(player.getAttribute(Attribute.GENERIC_MAX_HEALTH)).getBaseValue());
                        } else {
                            sender.sendMessage(MiniMessageHelper.deserialize("<red>No targets found"));
                        }
                        return;
                    }
                    // For each target, health is set first, then reported from getHealth.
                    for (Player target : targets) {
                        target.setHealth(Objects.requireNonNull(target.getAttribute(Attribute.GENERIC_MAX_HEALTH)).getBaseValue());
                        // Read back after setHealth, so the number is the health just written, for
                        // example 20.0 for a base max of 20.
                        sender.sendMessage(MiniMessageHelper.deserialize("Reset " + target.getName() + "'s max health to " + target.getHealth()));
                    }
                })
        );
        // set: the argument accepts 1..2048, but each target is checked again below against its
        // own max, which can be lower.
        withSubcommand(new CommandAPICommand("set")
                .withArguments(
                        new EntitySelectorArgument.ManyPlayers("targets")
                )
                .withArguments(
                        new DoubleArgument("new_health", 1d, 2048d)
                )
                .withOptionalArguments(
                        new FlagArgument("flags", Set.of('h'))
                )
                .executes((sender, args) -> {
                    //noinspection unchecked
                    List<Player> targets = (List<Player>) args.get("targets");
                    // With no targets, nothing is written and only the error is sent.
                    if (targets == null || targets.isEmpty()) {
                        sender.sendMessage(MiniMessageHelper.deserialize("<red>No targets found"));
                        return;
                    }
                    // Index 1 is new_health, after targets at index 0.
                    Object newHealthObject = args.get(1);
                    if (!(newHealthObject instanceof Double)) {
                        return;
                    }
                    // The check above proved a Double, so this cast unboxes it.
                    double newHealth = (double) newHealthObject;
                    for (Player target : targets) {
                        // The limit is the unmodified base max, because modifiers are not
                        // included.
                        double maxHealth = Objects.requireNonNull(target.getAttribute(Attribute.GENERIC_MAX_HEALTH)).getBaseValue();
                        // Example: with a max of 20.0, new_health 25 fails here and 12.5 passes.
                        // The lower bound repeats the argument's own minimum.
                        if (newHealth < 1d || newHealth > maxHealth) {
                            sender.sendMessage(MiniMessageHelper.deserialize("<red>Health must be between 1.0 and " + maxHealth));
                            // This is return, not continue, so the first target over its max stops
                            // the loop. Earlier targets keep their new health and later ones are
                            // left unchanged.
                            return;
                        }
                        // Only reached when 1.0 <= newHealth <= maxHealth for this target.
                        target.setHealth(newHealth);
                        sender.sendMessage(MiniMessageHelper.deserialize("Set " + target.getName() + "'s health to " + newHealth));
                    }
                })
        );
        // get: player senders only; with no target named, the sender's own health is reported.
        withSubcommand(new CommandAPICommand("get")
                .withOptionalArguments(
                        new PlayerArgument("target")
                )
                .executesPlayer((player, args) -> {
                    // An omitted target is not a Player, so the else branch reads the sender.
                    Object targetObject = args.get(0);
                    if (targetObject instanceof Player) {
                        Player target = (Player) targetObject;
                        // Current health is reported, not the max attribute.
                        player.sendMessage(MiniMessageHelper.deserialize(target.getName() + "'s health is " + target.getHealth()));
                    } else {
                        player.sendMessage(MiniMessageHelper.deserialize("Your health is " + player.getHealth()));
                    }
                }));
    }
}
