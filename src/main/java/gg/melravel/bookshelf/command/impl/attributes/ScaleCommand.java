/*
 * Registers a "scale" command (passed to the parent constructor with "attributes") that resets,
 * sets or reads the GENERIC_SCALE attribute of players through AttributeCompat by name. Reset
 * writes 1.0, set writes a value that the DoubleArgument bounds to 0 through 16, and get reads the
 * value back for one player. Reset and set loop over a player selector and confirm each player to
 * the sender.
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

public class ScaleCommand extends ToggleableCommand {
    public ScaleCommand(BookshelfPlugin plugin){
        super(plugin, "scale", "attributes");
        this.withPermission("lodestone.bookshelf.commands.attributes.scale");
        this.withSubcommand(new CommandAPICommand("reset")
                        .withOptionalArguments(new EntitySelectorArgument.ManyPlayers("targets"))
                .executes((sender, args) -> {
                    // Null means no selector was typed; null or empty then targets a player
                    // sender, and other senders such as the console get an error.
                    List<Player> targets = (List<Player>) args.get("targets");
                    if (targets == null || targets.isEmpty()) {
                        if(sender instanceof Player player){
                            AttributeCompat.setAttribute(player, "GENERIC_SCALE", 1.0);
                            sender.sendMessage(MiniMessageHelper.deserialize("Reset your scale to 1.0"));
                        }else{
                            sender.sendMessage(MiniMessageHelper.deserialize("<red>No targets found"));
                        }
                        return;
                    }
                    for (Player target : targets) {
                        AttributeCompat.setAttribute(target, "GENERIC_SCALE", 1.0);
                        // This confirmation prints the default as 1 while the self reset says 1.0;
                        // both branches write 1.0.
                        sender.sendMessage(MiniMessageHelper.deserialize("Reset " + target.getName() + "'s scale to 1"));
                    }
                })
        )

                .withSubcommand(new CommandAPICommand("set")
                        .withArguments(new EntitySelectorArgument.ManyPlayers("targets"))
                        .withArguments(new DoubleArgument("scale", 0, 16))
                        .executes((sender, args) -> {
                            // The selector is required here, so an empty result is reported rather
                            // than falling back to the sender.
                            List<Player> targets = (List<Player>) args.get("targets");
                            if (targets == null || targets.isEmpty()) {
                                sender.sendMessage(MiniMessageHelper.deserialize("<red>No targets found"));
                                return;
                            }
                            // Position 1 is the scale. For example, set @a 2 gives every matched
                            // player a scale of 2.0 and sends one line per player; both ends, 0
                            // and 16, are accepted.
                            if(args.get(1) instanceof Double newScale) {
                                for (Player target : targets) {
                                    AttributeCompat.setAttribute(target, "GENERIC_SCALE", newScale);
                                    sender.sendMessage(MiniMessageHelper.deserialize("Set " + target.getName() + "'s new scale to " + newScale));
                                }
                            }
                        })
                )
                .withSubcommand(new CommandAPICommand("get")
                        .withOptionalArguments(new PlayerArgument("target"))
                        .executesPlayer((player, args) -> {
                            // executesPlayer keeps the console out of get; without a target at
                            // position 0, the sender's own scale is shown.
                            if(args.get(0) instanceof Player target) {
                                player.sendMessage(MiniMessageHelper.deserialize(target.getName() + "'s scale is " + AttributeCompat.getAttribute(target, "GENERIC_SCALE")));
                            } else {
                                player.sendMessage(MiniMessageHelper.deserialize("Your scale is " + AttributeCompat.getAttribute(player, "GENERIC_SCALE")));
                            }
                        })

                );

    }
}
