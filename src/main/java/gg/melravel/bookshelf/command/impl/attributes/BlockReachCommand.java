/*
 * Builds a command whose three subcommands read and write a player's block interaction range,
 * which is passed to AttributeCompat by its name string, PLAYER_BLOCK_INTERACTION_RANGE. reset
 * restores 4.5 for the selected players or, if none are given, for a player sender. set writes one
 * value of at least 0.0 to every selected player. get reports one player's value or the sender's
 * own. Each reply goes through MiniMessageHelper.deserialize, so strings may carry tags such as
 * <red>.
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

public class BlockReachCommand extends ToggleableCommand {
    public BlockReachCommand(BookshelfPlugin plugin) {
        super(plugin, "blockreach", "attributes");

        // Set on the root command after the super call, before any subcommand is attached.
        withPermission("lodestone.bookshelf.commands.attributes.blockreach");
        // reset: the target selector is optional, so this subcommand also works with no arguments
        // at all.
        withSubcommand(
                new CommandAPICommand("reset")
                        .withOptionalArguments(
                                new EntitySelectorArgument.ManyPlayers("targets")
                        )
                        .executes((sender, args) -> {
                            //noinspection unchecked
                            List<Player> targets = (List<Player>) args.get("targets");
                            // CommandAPI gives null for an optional argument that was left out. An
                            // empty list is handled the same way, so both cases fall back to the
                            // sender.
                            if (targets == null || targets.isEmpty()) {
                                // Only a player sender can be reset without targets. Any other
                                // sender, such as the console, has no attribute to change and only
                                // gets the red error.
                                if (sender instanceof Player) {
                                    Player player = (Player) sender;
                                    // Keep the 4.5 in this message in step with the value set on
                                    // the next line and in the loop below.
                                    player.sendMessage(MiniMessageHelper.deserialize("Reset your block reach to 4.5"));
                                    AttributeCompat.setAttribute(player, "PLAYER_BLOCK_INTERACTION_RANGE", 4.5);
                                } else {
                                    sender.sendMessage(MiniMessageHelper.deserialize("<red>No targets found"));
                                }
                                // Returning here keeps the loop below from running on a null list.
                                return;
                            }
                            // Each target is reset and reported on its own line, so selecting
                            // three players sends the sender three messages.
                            for (Player target : targets) {
                                AttributeCompat.setAttribute(target, "PLAYER_BLOCK_INTERACTION_RANGE", 4.5);
                                sender.sendMessage(MiniMessageHelper.deserialize("Reset " + target.getName() + "'s block reach to 4.5"));
                            }
                        })
        );
        // set: both arguments are required, so unlike reset there is no fallback to the sender.
        withSubcommand(
                new CommandAPICommand("set")
                        .withArguments(
                                new EntitySelectorArgument.ManyPlayers("targets")
                        )
                        .withArguments(
                                new DoubleArgument("reach", 0.00)
                        )
                        .executes((sender, args) -> {
                            //noinspection unchecked
                            List<Player> targets = (List<Player>) args.get("targets");
                            // An empty or null list ends the command with only the error, and
                            // nothing is changed.
                            if (targets == null || targets.isEmpty()) {
                                sender.sendMessage(MiniMessageHelper.deserialize("<red>No targets found"));
                                return;
                            }
                            // Arguments are indexed in declaration order: 0 is targets (read above
                            // by name) and 1 is reach.
                            Object reachObject = args.get(1);
                            // The DoubleArgument has a minimum of 0.00 and no maximum, so a parsed
                            // value such as 6.0 arrives as a Double. If the check fails, the
                            // command ends silently with nothing set.
                            if (!(reachObject instanceof Double newBlockReach)) {
                                return;
                            }
                            // The same value goes to every target. For example, set @a 6 gives
                            // each player 6.0 and prints "6.0" in each confirmation.
                            for (Player target : targets) {
                                AttributeCompat.setAttribute(target, "PLAYER_BLOCK_INTERACTION_RANGE", newBlockReach);
                                sender.sendMessage(MiniMessageHelper.deserialize("Set " + target.getName() + "'s new block reach to " + newBlockReach));
                            }
                        })
        );
        // get: executesPlayer admits only player senders, because the fallback below reads the
        // sender's own attribute.
        withSubcommand(
                new CommandAPICommand("get")
                        .withOptionalArguments(
                                new PlayerArgument("target")
                        )
                        .executesPlayer((player, args) -> {
                            // Index 0 is the optional target. When it is omitted, the value is not
                            // a Player (null never passes instanceof), so the else branch reports
                            // the sender.
                            Object targetObject = args.get(0);
                            if (targetObject instanceof Player) {
                                Player target = (Player) targetObject;
                                // This path only reads. The value returned by
                                // AttributeCompat.getAttribute is joined to the text by string
                                // concatenation.
                                player.sendMessage(MiniMessageHelper.deserialize(target.getName() + "'s block reach is " + AttributeCompat.getAttribute(target, "PLAYER_BLOCK_INTERACTION_RANGE")));
                            } else {
                                player.sendMessage(MiniMessageHelper.deserialize("Your block reach is " + AttributeCompat.getAttribute(player, "PLAYER_BLOCK_INTERACTION_RANGE")));
                            }
                        })
        );
    }
}
