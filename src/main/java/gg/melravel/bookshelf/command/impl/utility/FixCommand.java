/*
 * Repairs the main-hand item of the caller or of each selected player by setting its damage to 0.
 * The mass flag is true whenever a selector is used. It mutes the error messages for players who
 * hold nothing or hold an item without Damageable meta, so a broad selection does not message
 * them. Success is reported to the repaired player, not to the sender, so a console sender gets no
 * confirmation.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.Collection;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

public class FixCommand extends ToggleableCommand {

    public FixCommand(BookshelfPlugin plugin) {
        super(plugin, "fix", "utility");
        withAliases("fixitem", "repair");
        withPermission("lodestone.bookshelf.commands.utility.fix");
        withOptionalArguments(new EntitySelectorArgument.ManyPlayers("targets"));
        executes((sender, args) -> {
            Collection<Player> targets = (Collection<Player>) args.get("targets");

            if (sender instanceof Player player) {
                // Without a selector only the caller is repaired, and its errors are shown.
                if (targets == null) fixItem(player, false);
                else {
                    targets.forEach(target -> fixItem(target, true));
                }
            } else {
                if (targets != null && targets.size() > 0) {
                    targets.forEach(target -> fixItem(target, true));
                } else {
                    sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
                }
            }
        });
    }

    public void fixItem(Player player, boolean mass) {
        ItemStack item = player.getInventory().getItemInMainHand();
        // Empty hands are detected by material, before any meta is read.
        if (item.getType().isEmpty()) {
            if (!mass) player.sendMessage(Component.text("Please hold an item to fix.").color(NamedTextColor.RED));
            return;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta instanceof Damageable damagable) {
            damagable.setDamage(0);
            // The changed meta is written back onto the stack, which is how the zero damage
            // reaches the item.
            item.setItemMeta(meta);
            player.sendMessage(Component.text("Successfully repaired your item!"));
        } else {
            if (!mass) player.sendMessage(Component.text("That item is not repairable!").color(NamedTextColor.RED));
        }
    }

}
