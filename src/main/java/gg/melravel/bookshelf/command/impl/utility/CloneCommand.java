/*
 * Copies either the sender's held item, at a chosen amount, or the sender's whole inventory onto
 * each selected player other than the sender. The selector supplies a player list, and the type
 * argument picks the mode. The sender gets one confirmation per receiving target.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.bookshelf.arguments.IntegerArgument;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class CloneCommand extends ToggleableCommand {
    public CloneCommand(BookshelfPlugin plugin) {
        super(plugin, "clone", "utility", false);

        withPermission("lodestone.bookshelf.commands.utility.clone");
        withArguments(new EntitySelectorArgument.ManyPlayers("targets"));
        withArguments(new StringArgument("type").replaceSuggestions(ArgumentSuggestions.strings("hand", "inventory")));
        // Count has a minimum of 1 and is 1 when left out.
        withOptionalArguments(new IntegerArgument("count", 1));

        executes(this::executeCommand);
    }

    @SuppressWarnings("unchecked")
    public void executeCommand(CommandSender sender, CommandArguments args) {
        if (sender instanceof Player) {
            final Player player = (Player) sender;
            // Anything but a List from the selector is treated as an empty list.
            final List<Player> targets = args.get(0) instanceof List<?> ? (List<Player>) args.get(0) : List.of();

            if (targets == null || targets.size() == 0) {
                player.sendMessage(MiniMessageHelper.deserialize("<red>No players found."));
                return;
            }

            // When the type is not a String, nothing is sent and the command ends without a reply.
            if (args.get(1) instanceof String) {
                final String mode = (String) args.get(1);
                if (mode.equals("hand")) {
                    if (player.getInventory().getItemInMainHand().getType().isAir() || player.getInventory().getItemInMainHand().getAmount() == 0) {
                        player.sendMessage(MiniMessageHelper.deserialize("<red>You must be holding an item."));
                        return;
                    }

                    // Copy so the sender's held stack keeps its amount
                    final ItemStack itemStack = player.getInventory().getItemInMainHand().clone();
                    final Integer amount = (args.get(2) instanceof Integer) ? (Integer) args.get(2) : 1;
                    assert amount != null;
                    // The given count replaces the held amount, so holding 64 with count 3 gives
                    // each target 3.
                    itemStack.setAmount(amount);

                    for (Player target : targets) {
                        // The sender is skipped even when the selector includes them, so they get
                        // neither an item nor a confirmation.
                        if (target == player) continue;
                        target.getInventory().addItem(itemStack);

                        player.sendMessage(MiniMessageHelper.deserialize("Cloned %s %s to %s.", amount, StringHelper.titleCase(itemStack.getType().name(), true), target.getName()));
                    }

                } else if (mode.equals("inventory")) {
                    // The content array is read once before the loop, so every target receives the
                    // same snapshot.
                    final ItemStack[] contents = player.getInventory().getContents().clone();

                    for (Player target : targets) {
                        if (target == player) continue;
                        // Replaces every slot of the target's inventory with the sender's
                        // contents, empty slots included.
                        target.getInventory().setContents(contents);
                        player.sendMessage(MiniMessageHelper.deserialize("Cloned your inventory to %s.", target.getName()));
                    }
                } else {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>Invalid type."));
                }
            }
        } else {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
        }
    }
}
