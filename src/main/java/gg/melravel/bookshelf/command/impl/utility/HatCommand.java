/*
 * Puts the item held in the sender's main hand on a head. When the only target is the sender, the
 * held item and the current helmet swap places; for other targets each living entity gets a copy
 * on its head while the sender keeps the item. Only players can run it.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;

public class HatCommand extends ToggleableCommand {

    private final BookshelfPlugin plugin;

    public HatCommand(BookshelfPlugin plugin) {
        super(plugin, "hat", "utility");
        withPermission("lodestone.bookshelf.commands.utility.hat");

        withOptionalArguments(new EntitySelectorArgument.ManyEntities("targets"));
        executes(this::executeCommand);
        this.plugin = plugin;
    }

    public void executeCommand(CommandSender sender, CommandArguments args) {
        if (sender instanceof Player player) {
            // Non-living entities are dropped from the selection, and a missing argument becomes
            // an empty list.
            List<LivingEntity> entities = new ArrayList<>(Objects.requireNonNullElse(
                    (List<? extends Entity>) args.get("targets"), new ArrayList<LivingEntity>()).stream()
                    .filter(e -> e instanceof LivingEntity)
                    .map(LivingEntity.class::cast)
                    .toList());

            // When no living target remains, either because none was given or all were filtered
            // out, the command falls back to the sender.
            if (entities.size() == 0) entities.add(player);

            // The clone is taken before the hand slot is overwritten in the swap below.
            ItemStack item = player.getInventory().getItemInMainHand().clone();
            if (item.isEmpty()) {
                player.sendMessage(MiniMessageHelper.deserialize("<red>Please hold the item you want to wear."));
                return;
            }
            if (entities.size() == 1 && entities.get(0).equals(player)) {
                // The old helmet, or null to empty the slot, goes into the held slot, so the item
                // and helmet trade places without either being lost or duplicated.
                ItemStack originalHelmet = player.getInventory().getHelmet() == null
                        ? null : player.getInventory().getHelmet().clone();

                player.getInventory().setItem(player.getInventory().getHeldItemSlot(), originalHelmet);
                player.getInventory().setHelmet(item);
                player.sendMessage(Component.text("You are now wearing that item!"));
            } else {
                entities.forEach(entity -> {
                    // Put a copy of the held item on each target's head
                    EntityEquipment equipment = entity.getEquipment();
                    // Entities without equipment are skipped but still counted in the message
                    // below.
                    if (equipment == null) return;

                    // Any helmet the target already wore is replaced.
                    equipment.setHelmet(item.clone());
                });

                player.sendMessage(MiniMessageHelper.deserialize("%s entities are now wearing that item!", String.valueOf(entities.size())));
            }
        } else {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
        }
    }

}
