/*
 * Replaces the lore of the player's main-hand item with up to ten lines given as text arguments,
 * each parsed as MiniMessage and shown without italics. Non-players and empty hands get an error
 * message, and nothing changes.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.TextArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class LoreCommand extends ToggleableCommand {

    private final BookshelfPlugin plugin;

    public LoreCommand(BookshelfPlugin plugin) {
        super(plugin, "lore", "utility");
        withPermission("lodestone.bookshelf.commands.utility.lore");
        withArguments(new TextArgument("line_one"));
        withOptionalArguments(new TextArgument("line_two"));
        withOptionalArguments(new TextArgument("line_three"));
        withOptionalArguments(new TextArgument("line_four"));
        withOptionalArguments(new TextArgument("line_five"));
        withOptionalArguments(new TextArgument("line_six"));
        withOptionalArguments(new TextArgument("line_seven"));
        withOptionalArguments(new TextArgument("line_eight"));
        withOptionalArguments(new TextArgument("line_nine"));
        withOptionalArguments(new TextArgument("line_ten"));
        executes(this::executeCommand);
        this.plugin = plugin;
    }

    public void executeCommand(CommandSender sender, CommandArguments args) {
        if (sender instanceof Player player) {
            // The required first line gates the whole edit, and the loop below reads it again at
            // index 0.
            if (args.get(0) instanceof String lore) {
                ItemStack mainHand = player.getInventory().getItemInMainHand();
                // An empty type covers air, meaning nothing is held in the main hand.
                if (mainHand.getType().isEmpty()) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>You cannot change the lore of nothing!"));
                    return;
                }
                List<Component> lores = new ArrayList<>();
                // Indices 0 to 9 match the ten text arguments. Omitted optional lines are not
                // Strings and are skipped, so the given lines keep their order: three arguments
                // yield three lore lines.
                for (int i = 0; i < 10; i++) {
                    if (args.get(i) instanceof String line) {
                        lores.add(MiniMessageHelper.deserialize(line));
                    }
                }
                // editMeta writes the changed meta back to the stack, and the new list replaces
                // any existing lore rather than adding to it.
                mainHand.editMeta(meta -> {
                    // Lore renders italic by default in the client, so italic is set to false on
                    // each line explicitly.
                    meta.lore(lores.stream().map(c -> c.decoration(TextDecoration.ITALIC, false)).toList());
                });
                player.sendMessage(MiniMessageHelper.deserialize("Changed the lore of your item!", lore));
            }
        } else {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
        }
    }

}
