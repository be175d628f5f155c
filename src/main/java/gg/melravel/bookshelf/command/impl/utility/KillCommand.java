/*
 * Registers a command that kills, or with the r flag removes, the entities an entity selector
 * picks. Player targets always have their health set to zero and are never counted. Non-player
 * targets are acted on only when the sender is a player, and only if the same instance is found in
 * that player's world. The console gets a reply only when the count is above zero.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfcmd.argument.FlagArgument;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class KillCommand extends ToggleableCommand {

    private final BookshelfPlugin plugin;

    public KillCommand(BookshelfPlugin plugin) {
        super(plugin, "kill", "utility");
        withPermission("lodestone.bookshelf.commands.utility.kill");
        withArguments(new EntitySelectorArgument.ManyEntities("targets"));
        withOptionalArguments(new FlagArgument("flags", Set.of('r')));
        executes((sender, args) -> {
            // A null selector result ends the command silently.
            Collection<Entity> entities = (Collection<Entity>) args.get("targets");
            if (entities == null) {
                return;
            }
            boolean shouldRemove = FlagArgument.hasFlags(args.getByClass("flags", String.class), "r");
            AtomicInteger i = new AtomicInteger();
            // Console and other non-player senders only affect player targets, so their count
            // stays at zero.
            if (!(sender instanceof Player)) {
                entities.forEach(entity -> { if (entity instanceof Player target) target.setHealth(0d); });
            }
            if (sender instanceof Player player) {
                entities.forEach(entity -> {
                    if (entity instanceof Player target) {
                        target.setHealth(0d);
                        return;
                    }
                    // The target is matched by identity against the sender's world list, so
                    // targets in other worlds are skipped and not counted.
                    player.getWorld().getEntities().forEach(e -> {
                        if (e == entity) {
                            if (shouldRemove) {
                                entity.remove();
                            } else {
                                // Without -r, non-living targets are left in place and not
                                // counted.
                                if (!(entity instanceof LivingEntity livingEntity)) return;
                                livingEntity.setHealth(0d);
                            }
                            i.getAndIncrement();
                        }
                    });
                });
            }
            // Console senders never reach the counting branch above, so their count stays at zero
            // and they get no reply.
            if (sender instanceof ConsoleCommandSender) {
                if (i.get() > 0) {
                    sender.sendMessage(MiniMessageHelper.deserialize("%s %s entities.", shouldRemove ? "Removed" : "Killed", i.get()));
                }
            } else {
                sender.sendMessage(MiniMessageHelper.deserialize("%s %s entities.", shouldRemove ? "Removed" : "Killed", i.get()));
            }
        });
        this.plugin = plugin;
    }

}
