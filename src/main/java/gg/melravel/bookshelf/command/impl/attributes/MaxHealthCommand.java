/*
 * Registers a "maxhealth" command (passed to the parent constructor together with "attributes")
 * whose reset, set and get subcommands write or read the base value of players' GENERIC_MAX_HEALTH
 * attribute. Each subcommand is built once in the constructor, and its lambda reads the parsed
 * arguments by name or by position on every run. Reset and set walk a player selector, change each
 * player and send the sender one line per target, while get only reads. The command holds no state
 * of its own, so every value lives on the players' attribute instances.
 */
package gg.melravel.bookshelf.command.impl.attributes;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.bookshelf.arguments.IntegerArgument;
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

public class MaxHealthCommand extends ToggleableCommand {
    public MaxHealthCommand(BookshelfPlugin plugin) {
        super(plugin, "maxhealth", "attributes");
        this.withPermission("lodestone.bookshelf.commands.attributes.maxhealth");
        this.withSubcommand(new CommandAPICommand("reset")
                        .withOptionalArguments(new EntitySelectorArgument.ManyPlayers("targets"))
                        .executes((sender, args) -> {
                            // A missing optional selector reads as null, so both null and an empty
                            // list fall back to a player sender acting on themself, while any
                            // other sender gets an error.
                            List<Player> targets = (List<Player>) args.get("targets");
                            if (targets == null || targets.isEmpty()) {
                                if (sender instanceof Player player) {
                                   // The base value goes to 20 before health does, because Bukkit
                                   // rejects a health above the current max; with a max of 10,
                                   // setting health to 20 first would throw.
                                   Objects.requireNonNull(player.getAttribute(Attribute.GENERIC_MAX_HEALTH)).setBaseValue(20);
                                   player.setHealth(20);
                                } else {
                                    sender.sendMessage(MiniMessageHelper.deserialize("<red>No targets found"));
                                }
                                return;
                            }
                            for (Player target : targets) {
                                Objects.requireNonNull(target.getAttribute(Attribute.GENERIC_MAX_HEALTH)).setBaseValue(20);
                                target.setHealth(20);
                                sender.sendMessage(MiniMessageHelper.deserialize("Reset " + target.getName() + "'s max health to 20"));
                            }
                        })
                )

                .withSubcommand(new CommandAPICommand("set")
                        .withArguments(new EntitySelectorArgument.ManyPlayers("targets"))
                        .withArguments(new IntegerArgument("new_health", 1, 2048))
                        .withOptionalArguments(new FlagArgument("flags", Set.of('h')))
                        .executes((sender, args) -> {
                            List<Player> targets = (List<Player>) args.get("targets");
                            if (targets == null || targets.isEmpty()) {
                                sender.sendMessage(MiniMessageHelper.deserialize("<red>No targets found"));
                                return;
                            }
                            // Position 1 is new_health (targets sits at 0), which its
                            // IntegerArgument limits to 1 through 2048.
                            if (args.get(1) instanceof Integer newHealth) {
                                for (Player target : targets) {
                                    Objects.requireNonNull(target.getAttribute(Attribute.GENERIC_MAX_HEALTH)).setBaseValue(newHealth);
                                    // The h flag gives the same answer for every target. With it,
                                    // health is raised to the new max, so a set to 40 leaves each
                                    // target at 40, and this comes after setBaseValue so that 40
                                    // fits; without it, health is not touched here.
                                    boolean shouldHeal = FlagArgument.hasFlags(args.getByClass("flags", String.class), "h");
                                    if(shouldHeal){
                                        target.setHealth(newHealth);
                                    }
                                    sender.sendMessage(MiniMessageHelper.deserialize("Set " + target.getName() + "'s max health to " + newHealth));
                                }
                            }
                        })
                )
                .withSubcommand(new CommandAPICommand("get")
                        .withOptionalArguments(new PlayerArgument("target"))
                        .executesPlayer((player, args) -> {
                            // executesPlayer limits get to player senders. With no target at
                            // position 0, the sender's own value is shown, and getBaseValue
                            // ignores attribute modifiers, so the figure can differ from the
                            // effective max.
                            if (args.get(0) instanceof Player target) {
                                player.sendMessage(MiniMessageHelper.deserialize(target.getName() + "'s max health is " + Objects.requireNonNull(target.getAttribute(Attribute.GENERIC_MAX_HEALTH)).getBaseValue()));
                            } else {
                                player.sendMessage(MiniMessageHelper.deserialize("Your max health is " + Objects.requireNonNull(player.getAttribute(Attribute.GENERIC_MAX_HEALTH)).getBaseValue()));
                            }
                        })

                );

    }

}
