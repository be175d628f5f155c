/*
 * Grants, removes or toggles flight for the caller or for each selected player. With no state
 * argument, each target's flight is flipped. With a state, flight is set to it, and a request
 * matching the current state is refused with a message to the sender. Permission to fly and actual
 * flying are changed together, and the outcome is sent to the target.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.BooleanArgument;
import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.Collection;
import java.util.Optional;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class FlyCommand extends ToggleableCommand {
    public FlyCommand(BookshelfPlugin plugin) {
        super(plugin, "fly", "utility");
        withPermission("lodestone.bookshelf.commands.utility.fly");
        withOptionalArguments(new EntitySelectorArgument.ManyPlayers("targets"));
        withOptionalArguments(new BooleanArgument("state"));
        executes((sender, args) -> {
            Collection<Player> targets = (Collection<Player>) args.get("targets");
            // An empty Optional, meaning no state was given, selects toggling over setting for
            // every target.
            Optional<Boolean> state = args.getOptionalUnchecked("state");

            if (sender instanceof Player player) {
                if (targets == null) {
                    if (state.isEmpty()) toggleFlyState(player, player);
                    else setFlyState(player, player, state.get());
                } else {
                    if (state.isEmpty()) targets.forEach(target -> toggleFlyState(player, target));
                    else targets.forEach(target -> setFlyState(player, target, state.get()));
                }
            } else {
                if (targets != null && targets.size() > 0) {
                    if (state.isEmpty()) targets.forEach(target -> toggleFlyState(sender, target));
                    else targets.forEach(target -> setFlyState(sender, target, state.get()));
                } else {
                    sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
                }
            }

        });
    }

    public void toggleFlyState(CommandSender sender, Player target) {
        // The new state is the inverse of allowFlight. A player who may fly gets false, so they
        // are both barred from flight and set to not flying.
        boolean toggleState = !target.getAllowFlight();

        target.setAllowFlight(toggleState);
        target.setFlying(toggleState);

        // The outcome goes to the target, not the sender. When the target is someone else, it
        // reads with their name, as in "<name> is now flying".
        target.sendMessage(Component.text(String.format("%s %s flying", (target != sender) ? target.getName() + " is" : "You are", toggleState ? "now" : "no longer")));
    }

    public void setFlyState(CommandSender sender, Player target, boolean state) {
        // Checks on the current allowFlight value so that a no-op request changes nothing and only
        // the sender is told.
        if (target.getAllowFlight() && state) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>%s can already fly", target.getName()));
            return;
        } else if (!target.getAllowFlight() && !state) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>%s can already not fly", target.getName()));
            return;
        }

        target.setAllowFlight(state);
        target.setFlying(state);

        // allowFlight was just set to state, so the wording follows the requested state.
        target.sendMessage(Component.text(String.format("%s %s flying", (target != sender) ? target.getName() + " is" : "You are", target.getAllowFlight() ? "now" : "no longer")));

    }


}
