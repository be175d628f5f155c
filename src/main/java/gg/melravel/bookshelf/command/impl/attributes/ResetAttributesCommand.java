package gg.melravel.bookshelf.command.impl.attributes;

import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.compat.AttributeCompat;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.List;
import java.util.Objects;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;

/**
 * Resets every attribute the other attribute commands set to the value of their reset
 * subcommands.
 */
public class ResetAttributesCommand extends ToggleableCommand {
    public ResetAttributesCommand(BookshelfPlugin plugin) {
        super(plugin, "resetattributes", "attributes");
        withPermission("lodestone.bookshelf.commands.attributes.resetattributes");
        withOptionalArguments(new EntitySelectorArgument.ManyPlayers("targets"));
        executes((sender, args) -> {
            //noinspection unchecked
            List<Player> targets = (List<Player>) args.get("targets");
            // With no targets, the reset applies to the sender if it is a player.
            if (targets == null || targets.isEmpty()) {
                if (sender instanceof Player player) {
                    resetAttributes(player);
                    sender.sendMessage(MiniMessageHelper.deserialize("Reset your attributes"));
                } else {
                    sender.sendMessage(MiniMessageHelper.deserialize("<red>No targets found"));
                }
                return;
            }
            for (Player target : targets) {
                resetAttributes(target);
                sender.sendMessage(MiniMessageHelper.deserialize("Reset " + target.getName() + "'s attributes"));
            }
        });
    }

    private void resetAttributes(Player player) {
        // Max health goes back before healing, because Bukkit rejects health above the maximum.
        Objects.requireNonNull(player.getAttribute(Attribute.GENERIC_MAX_HEALTH)).setBaseValue(20);
        player.setHealth(20);
        Objects.requireNonNull(player.getAttribute(Attribute.GENERIC_KNOCKBACK_RESISTANCE)).setBaseValue(0.0);
        // Gravity, scale and the reach attributes exist from 1.21 on.
        if (BookshelfPlugin.is1_21()) {
            AttributeCompat.setAttribute(player, "GENERIC_GRAVITY", 0.08);
            AttributeCompat.setAttribute(player, "GENERIC_SCALE", 1.0);
            AttributeCompat.setAttribute(player, "PLAYER_BLOCK_INTERACTION_RANGE", 4.5);
            AttributeCompat.setAttribute(player, "PLAYER_ENTITY_INTERACTION_RANGE", 3.0);
        }
    }
}
