/*
 * Puts out fire on the caller or on each selected entity by clearing its fire ticks, then confirms
 * to whoever ran the command. Players who give no selector extinguish themselves. Non-player
 * senders must select at least one entity.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.Collection;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class ExtinguishCommand extends ToggleableCommand {

    public ExtinguishCommand(BookshelfPlugin plugin) {
        super(plugin, "extinguish", "utility", true);
        withPermission("lodestone.bookshelf.commands.utility.extinguish");
        withAliases("ext");
        withOptionalArguments(new EntitySelectorArgument.ManyEntities("targets"));
        executes((sender, args) -> {
            // A null here means no selector was given, which for a player means acting on the
            // caller alone.
            Collection<Entity> targets = (Collection<Entity>) args.get("targets");

            if (sender instanceof Player player) {
                if (targets == null) extinguish(player, player);
                else {
                    targets.forEach(target -> extinguish(player, target));
                }
            } else {
                // A console selector that matches nothing gets the same error as giving no
                // selector at all.
                if (targets != null && targets.size() > 0) {
                    targets.forEach(target -> extinguish(sender, target));
                } else {
                    sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
                }
            }

        });
    }

    public void extinguish(CommandSender sender, Entity target) {
        target.setFireTicks(0);
        // The identity check picks the self message only when the sender is the target itself. For
        // any other entity, the sender is told that entity's name.
        if (target == sender) sender.sendMessage(Component.text("You've been extinguished!"));
        else {
            sender.sendMessage(MiniMessageHelper.deserialize("%s has been extinguished!", target.getName()));
        }
    }
}
