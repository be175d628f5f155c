/*
 * Builds a command whose three subcommands read and write player gravity through AttributeCompat,
 * passing the attribute as the name GENERIC_GRAVITY. reset restores 0.08 for the selected players
 * or for a player sender, set writes one value between 0.00 and 16.00 to every selected player,
 * and get reports a single player's value or the sender's own. Each reply is sent through
 * MiniMessageHelper.deserialize.
 */
package gg.melravel.bookshelf.command.impl.attributes;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.DoubleArgument;
import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.bookshelf.arguments.PlayerArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.compat.AttributeCompat;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.List;

import org.bukkit.entity.Player;

public class GravityCommand extends ToggleableCommand {
    public GravityCommand(BookshelfPlugin plugin) {
        super(plugin, "gravity", "attributes");

        withPermission("lodestone.bookshelf.commands.attributes.gravity");
        // reset: the optional selector means the subcommand can run with no arguments and fall
        // back to the sender.
        withSubcommand(
                new CommandAPICommand("reset")
                        .withOptionalArguments(
                                new EntitySelectorArgument.ManyPlayers("targets")
                        )
                        .executes((sender, args) -> {
                            //noinspection unchecked
                            List<Player> targets = (List<Player>) args.get("targets");
                            // Null means the selector was omitted, and an empty list means it
                            // matched nobody; both are handled alike.
                            if (targets == null || targets.isEmpty()) {
                                if (sender instanceof Player) {
                                    Player player = (Player) sender;
                                    // The 0.08 here, in the message below, and in the loop must
                                    // stay equal. Otherwise the reply would report a value other
                                    // than the one set.
                                    AttributeCompat.setAttribute(player, "GENERIC_GRAVITY", 0.08);
                                    sender.sendMessage(MiniMessageHelper.deserialize("Reset your gravity to 0.08"));
                                } else {
                                    // A sender that is not a player has no gravity of its own, so
                                    // without targets it only gets the error.
                                    sender.sendMessage(MiniMessageHelper.deserialize("<red>No targets found"));
                                }
                                // This return covers both branches above, so the loop never sees a
                                // null list.
                                return;
                            }
                            for (Player target : targets) {
                                AttributeCompat.setAttribute(target, "GENERIC_GRAVITY", 0.08);
                                sender.sendMessage(MiniMessageHelper.deserialize("Reset " + target.getName() + "'s gravity to 0.08"));
                            }
                        })
        );
        // set: the DoubleArgument limits gravity to 0.00..16.00, so input such as 20 is rejected
        // while parsing and this executor never runs.
        withSubcommand(
                new CommandAPICommand("set")
                        .withArguments(
                                new EntitySelectorArgument.ManyPlayers("targets")
                        )
                        .withArguments(
                                new DoubleArgument("gravity", 0.00, 16.00)
                        )
                        .executes((sender, args) -> {
                            //noinspection unchecked
                            List<Player> targets = (List<Player>) args.get("targets");
                            // No fallback to the sender here; with no targets, nothing changes.
                            if (targets == null || targets.isEmpty()) {
                                sender.sendMessage(MiniMessageHelper.deserialize("<red>No targets found"));
                                return;
                            }
                            // Index 1 is the gravity argument, and index 0 is the targets list.
                            Object gravityObject = args.get(1);
                            // A non-Double value ends the command silently, with no target
                            // changed.
                            if (!(gravityObject instanceof Double)) {
                                return;
                            }
                            Double newGravity = (Double) gravityObject;
                            // Every target gets the same value. For example, 0.04 halves the 0.08
                            // reset value, and one line is sent per player.
                            for (Player target : targets) {
                                AttributeCompat.setAttribute(target, "GENERIC_GRAVITY", newGravity);
                                sender.sendMessage(MiniMessageHelper.deserialize("Set " + target.getName() + "'s new gravity to " + newGravity));
                            }
                        })
        );
        // get: only player senders may run it, because with no target the sender's own gravity is
        // read.
        withSubcommand(
                new CommandAPICommand("get")
                        .withOptionalArguments(
                                new PlayerArgument("target")
                        )
                        .executesPlayer((player, args) -> {
                            // An omitted target is not a Player, so the else branch reports the
                            // sender's gravity.
                            Object targetObject = args.get(0);
                            if (targetObject instanceof Player) {
                                Player target = (Player) targetObject;
                                player.sendMessage(MiniMessageHelper.deserialize(target.getName() + "'s gravity is " + AttributeCompat.getAttribute(target, "GENERIC_GRAVITY")));
                            } else {
                                player.sendMessage(MiniMessageHelper.deserialize("Your gravity is " + AttributeCompat.getAttribute(player, "GENERIC_GRAVITY")));
                            }

                        })
        );
    }
}
