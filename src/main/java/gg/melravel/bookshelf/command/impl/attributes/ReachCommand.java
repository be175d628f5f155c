/*
 * Registers a "reach" command (passed to the parent constructor with "attributes") whose reset,
 * set and get subcommands change or read two player attributes together: block interaction range
 * and entity interaction range. Attributes are addressed through AttributeCompat by name string
 * rather than by Attribute constant. Reset and set walk a player selector and report each change
 * to the sender, while get reports the two ranges as separate lines. Nothing is stored on the
 * command itself.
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

public class ReachCommand extends ToggleableCommand {

    public ReachCommand(BookshelfPlugin plugin) {
        super(plugin, "reach", "attributes");
        this.withPermission("lodestone.bookshelf.commands.attributes.reach");
        this.withSubcommand(new CommandAPICommand("reset")
                .withOptionalArguments(new EntitySelectorArgument.ManyPlayers("targets"))
                .executes((sender, args) -> {
                    // A missing selector reads as null; null or empty falls back to a player
                    // sender resetting themself, while the console and other non-player senders
                    // get an error.
                    List<Player> targets = (List<Player>) args.get("targets");
                    if (targets == null || targets.isEmpty()) {
                        if (sender instanceof Player player) {
                            // In this self branch the confirmation goes out before the two writes,
                            // whereas the targeted loop below writes first and then reports.
                            player.sendMessage(MiniMessageHelper.deserialize("Reset your reach back to normal"));
                            // Reset restores 4.5 block range and 3.0 entity range.
                            AttributeCompat.setAttribute(player, "PLAYER_BLOCK_INTERACTION_RANGE", 4.5);
                            AttributeCompat.setAttribute(player, "PLAYER_ENTITY_INTERACTION_RANGE", 3.0);
                        } else {
                            sender.sendMessage(MiniMessageHelper.deserialize("<red>No targets found"));
                        }
                        return;
                    }
                    // Each selected player gets both defaults and its own confirmation line, so a
                    // selector matching three players yields three messages.
                    for (Player target : targets) {
                        AttributeCompat.setAttribute(target, "PLAYER_BLOCK_INTERACTION_RANGE", 4.5);
                        AttributeCompat.setAttribute(target, "PLAYER_ENTITY_INTERACTION_RANGE", 3.0);
                        sender.sendMessage(MiniMessageHelper.deserialize("Reset " + target.getName() + "'s reach back to normal"));
                    }
                })
        ).withSubcommand(new CommandAPICommand("set")
                .withArguments(new EntitySelectorArgument.ManyPlayers("targets"))
                .withArguments(new DoubleArgument("reach", 0))
                .executes((sender, args) -> {
                    // Unlike reset, set has a required selector, so an empty list is reported as
                    // an error and never falls back to the sender.
                    List<Player> targets = (List<Player>) args.get("targets");
                    if (targets == null || targets.isEmpty()) {
                        sender.sendMessage(MiniMessageHelper.deserialize("<red>No targets found"));
                        return;
                    }
                    // Index 1 is the reach value, floored at 0 with no upper bound. One value
                    // feeds both attributes, so after a set of 5, block and entity reach are both
                    // 5, unlike the 4.5/3 split reset gives.
                    if (args.get(1) instanceof Double value) {
                        for (Player target : targets) {
                            // Both names are written in turn with the same value; a value of 0
                            // passes the argument's floor and is applied to both ranges.
                            AttributeCompat.setAttribute(target, "PLAYER_BLOCK_INTERACTION_RANGE", value);
                            AttributeCompat.setAttribute(target, "PLAYER_ENTITY_INTERACTION_RANGE", value);
                            sender.sendMessage(MiniMessageHelper.deserialize("Set " + target.getName() + "'s new reach to " + value));
                        }
                    }
                })
        ).withSubcommand(new CommandAPICommand("get")
                .withOptionalArguments(new PlayerArgument("target"))
                .executesPlayer((player, args) -> {
                    // Only players may run get (executesPlayer). Position 0 holds the optional
                    // target, and when it is absent the sender's own two ranges are shown, each
                    // read back through AttributeCompat.
                    if (args.get(0) instanceof Player target) {
                        player.sendMessage(MiniMessageHelper.deserialize(target.getName() + "'s block reach is " + AttributeCompat.getAttribute(target, "PLAYER_BLOCK_INTERACTION_RANGE")));
                        player.sendMessage(MiniMessageHelper.deserialize(target.getName() + "'s entity reach is " + AttributeCompat.getAttribute(target, "PLAYER_ENTITY_INTERACTION_RANGE")));
                    } else {
                        player.sendMessage(MiniMessageHelper.deserialize("Your block reach is " + AttributeCompat.getAttribute(player, "PLAYER_BLOCK_INTERACTION_RANGE")));
                        player.sendMessage(MiniMessageHelper.deserialize("Your entity reach is " + AttributeCompat.getAttribute(player, "PLAYER_ENTITY_INTERACTION_RANGE")));
                    }
                })
        );
    }
}
