/*
 * Restores living entities to full health, optionally putting out fire, for the sender or a
 * selection. The s flag keeps the healed entity from being told, and the e flag clears fire;
 * healPlayer does the work and tells the sender about every target other than itself.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfcmd.argument.FlagArgument;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;

import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class HealCommand extends ToggleableCommand {

    public HealCommand(BookshelfPlugin plugin) {
        super(plugin, "heal", "utility");

        withPermission("lodestone.bookshelf.commands.utility.heal");
        withOptionalArguments(new EntitySelectorArgument.ManyEntities("targets"));
        this.withOptionalArguments(new FlagArgument("flags", Set.of('s', 'e')));
        executes((sender, args) -> {
            Collection<Entity> entities = (Collection<Entity>) args.get("targets");
            boolean isSilent = FlagArgument.hasFlags(args.getByClass("flags", String.class), "s");
            boolean shouldExtinguish = FlagArgument.hasFlags(args.getByClass("flags", String.class), "e");

            if (sender instanceof Player player) {
                // With no targets a player heals itself; selected non-living entities are ignored,
                // and a selection with no living entities does nothing and sends no message.
                if (entities == null) {
                    healPlayer(player, player, isSilent, shouldExtinguish);
                } else {
                    entities.stream()
                            .filter(e -> e instanceof LivingEntity)
                            .map(LivingEntity.class::cast)
                            .forEach(p -> healPlayer(player, p, isSilent, shouldExtinguish));
                }
            } else if (entities != null && entities.stream().anyMatch(e -> e instanceof LivingEntity)) {
                entities.stream()
                        .filter(e -> e instanceof LivingEntity)
                        .map(LivingEntity.class::cast)
                        .forEach(p -> healPlayer(sender, p, isSilent, shouldExtinguish));
            } else {
                sender.sendMessage(MiniMessageHelper.deserialize("<red>A player is required to run this command here"));
            }
        });

    }

    private void healPlayer(CommandSender sender, LivingEntity target, boolean silent, boolean extinguish) {
        // Health is set to the current max-health attribute value, which includes modifiers;
        // requireNonNull throws if the entity has no such attribute.
        double maxHealth = Objects.requireNonNull(target.getAttribute(Attribute.GENERIC_MAX_HEALTH)).getValue();
        target.setHealth(maxHealth);
        if (!silent) {
            target.sendMessage(MiniMessageHelper.deserialize("You've been healed!"));
        }
        if (extinguish) {
            // Zero fire ticks ends the burning, and clearing visual fire removes flames that were
            // only shown.
            target.setFireTicks(0);
            target.setVisualFire(false);
        }

        // Comparing against the sender means a player healing itself gets no second message.
        if (!target.equals(sender)) {
            sender.sendMessage(MiniMessageHelper.deserialize("%s has been healed!", target.getName()));
        }
    }

}
