/*
 * Builds a command whose three subcommands read and write a player's entity interaction range,
 * which is passed to AttributeCompat as the name PLAYER_ENTITY_INTERACTION_RANGE. reset restores
 * 3.0 for the selected players or for a player sender, set writes one value of at least 0.0 to
 * every selected player, and get reports one player's value or the sender's own. The 3.0 appears
 * in both the set calls and the messages, so change them together.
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

public class EntityReachCommand extends ToggleableCommand {
    public EntityReachCommand(BookshelfPlugin plugin) {
        super(plugin, "entityreach", "attributes");

        // Applied to the root command before the subcommands are attached.
        withPermission("lodestone.bookshelf.commands.attributes.entityreach");

        // reset: the selector is optional, and leaving it out makes args.get("targets") return
        // null.
        withSubcommand(
                new CommandAPICommand("reset")
                        .withOptionalArguments(
                                new EntitySelectorArgument.ManyPlayers("targets")
                        )
                        .executes((sender, args) -> {
                            //noinspection unchecked
                            List<Player> targets = (List<Player>) args.get("targets");
                            // A null list (no selector) and an empty list take the same fallback
                            // path.
                            if (targets == null || targets.isEmpty()) {
                                if (sender instanceof Player) {
                                    Player player = (Player) sender;
                                    // The attribute is set before the confirmation, so the message
                                    // follows the change. The return inside this branch keeps the
                                    // console error below from also being sent.
                                    AttributeCompat.setAttribute(player, "PLAYER_ENTITY_INTERACTION_RANGE", 3.0);
                                    player.sendMessage(MiniMessageHelper.deserialize("Reset your entity reach to 3.0"));
                                    return;
                                }
                                // Reached only when the sender is not a player and no targets were
                                // given.
                                sender.sendMessage(MiniMessageHelper.deserialize("<red>No targets found"));
                                return;
                            }
                            // One set call and one confirmation line per selected player.
                            for (Player target : targets) {
                                AttributeCompat.setAttribute(target, "PLAYER_ENTITY_INTERACTION_RANGE", 3.0);
                                sender.sendMessage(MiniMessageHelper.deserialize("Reset " + target.getName() + "'s entity reach to 3.0"));
                            }
                        })
        );
        // set: targets and reach are both required, so there is no self fallback here.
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
                            // With no matching players, nothing is written and only the red error
                            // is sent.
                            if (targets == null || targets.isEmpty()) {
                                sender.sendMessage(MiniMessageHelper.deserialize("<red>No targets found"));
                                return;
                            }
                            // Index 1 is reach, the second declared argument. Index 0 is the
                            // targets list already read by name.
                            Object reachObject = args.get(1);
                            // The DoubleArgument bounds reach below at 0.00 only, so any parsed
                            // value, such as 5.0, arrives as a Double. A failed check ends the
                            // command without a reply.
                            if (!(reachObject instanceof Double)) {
                                return;
                            }
                            // The cast is safe here because the instanceof check above proved the
                            // type.
                            Double newEntityReach = (Double) reachObject;
                            // Every target gets the same boxed value. For example, 5 is printed as
                            // "5.0" in each confirmation.
                            for (Player target : targets) {
                                AttributeCompat.setAttribute(target, "PLAYER_ENTITY_INTERACTION_RANGE", newEntityReach);
                                sender.sendMessage(MiniMessageHelper.deserialize("Set " + target.getName() + "'s new entity reach to " + newEntityReach));
                            }
                        })
        );
        // get: executesPlayer restricts this to player senders, whose own range is read when no
        // target is named.
        withSubcommand(
                new CommandAPICommand("get")
                        .withOptionalArguments(
                                new PlayerArgument("target")
                        )
                        .executesPlayer((player, args) -> {
                            // When the optional target is absent, the value is not a Player, so
                            // the else branch reads the sender instead.
                            Object targetObject = args.get(0);
                            if (targetObject instanceof Player) {
                                Player target = (Player) targetObject;
                                player.sendMessage(MiniMessageHelper.deserialize(target.getName() + "'s entity reach is " + AttributeCompat.getAttribute(target, "PLAYER_ENTITY_INTERACTION_RANGE")));
                            } else {
                                player.sendMessage(MiniMessageHelper.deserialize("Your entity reach is " + AttributeCompat.getAttribute(player, "PLAYER_ENTITY_INTERACTION_RANGE")));
                            }
                        })
        );
    }
}
