/*
 * Gives the player a stack of a registered custom item chosen by id, through the "craft" command
 * or its alias "ci". The id is resolved through the plugin's item manager, and a stack is built
 * from that item's builder with the requested amount. A PlayerCraftCustomItemEvent is fired before
 * anything is handed out, so listeners can stop the hand-out. If it goes ahead, the player
 * receives the stack and a confirmation naming the amount and the title-cased id.
 */
package gg.melravel.bookshelf.command.impl.lodestone;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.IntegerArgument;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.event.PlayerCraftCustomItemEvent;
import gg.melravel.bookshelfapi.api.item.CustomItem;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class CraftCommand extends CommandAPICommand {

    private final BookshelfPlugin plugin;
    public CraftCommand(BookshelfPlugin plugin) {
        super("craft");
        this.plugin = plugin;
        withAliases("ci");
        withPermission("lodestone.bookshelf.commands.craft");
        withArguments(
                new StringArgument("item")
                        .replaceSuggestions(ArgumentSuggestions.strings(info -> plugin.getItemManager().getItems().stream().map(CustomItem::id).toArray(String[]::new)))
        );
        withOptionalArguments(
                new IntegerArgument("amount", 1, Integer.MAX_VALUE)
        );

        executesPlayer(this::executeCommand);
    }

    public void executeCommand(Player player, CommandArguments arguments) {
        // Index 0 is the required item argument, so this branch is the normal path and any other
        // value does nothing.
        if (arguments.get(0) instanceof String itemName) {
            try {
                CustomItem customItem = plugin.getItemManager().getItemById(itemName);
                if (customItem == null) {
                    player.sendMessage(Component.text("That custom id doesn't exist!").color(NamedTextColor.RED));
                    return;
                }


                int amount = 1;
                if (arguments.get(1) instanceof Integer amountValue) amount = amountValue;

                ItemStack itemStack = customItem.getBuilder().build();
                // The amount is set on a single stack, e.g. an amount of 5 gives one stack of 5,
                // and addItem below spreads it over slots as the item's stack size requires.
                itemStack.setAmount(amount);
                PlayerCraftCustomItemEvent event = new PlayerCraftCustomItemEvent(player, customItem, itemStack);

                // Stop if the event was cancelled
                if (!event.callEvent()) return;

                // What does not fit in the inventory drops at the player's feet.
                player.getInventory().addItem(itemStack).values().forEach(left -> player.getWorld().dropItem(player.getLocation(), left));
                // The id is title-cased for display only; the amount is shown as given, after an
                // "x".
                player.sendMessage(MiniMessageHelper.deserialize(String.format("You've been given <yellow>x%s<white> of <yellow>%s", amount, StringHelper.titleCase(customItem.id(), true))));
            } catch (Exception err) {
                // Any failure while looking up, building or giving the item is only printed to the
                // server log, and the player gets no reply.
                err.printStackTrace();
            }
        }
    }

}
