/*
 * Packs every non-empty stack in the player's inventory into one or more chest, barrel or shulker
 * box items and gives those back. Items are cloned first, the capacity of the chosen container is
 * probed from a sample item, and the clones are spread in order across as many containers as
 * needed. With the k flag the original items stay and the bundles go into free slots, provided
 * there are enough. Without it the inventory is cleared before the bundles are added.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfcmd.argument.FlagArgument;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;

public class BundleCommand extends ToggleableCommand {

    public BundleCommand(BookshelfPlugin plugin) {
        super(plugin, "bundle", "utility");
        withPermission("lodestone.bookshelf.commands.utility.bundle");
        withArguments(
                new StringArgument("type").replaceSuggestions(ArgumentSuggestions.strings("chest", "barrel", "shulker_box"))
        );
        // k is the only accepted flag; it keeps the current inventory instead of replacing it.
        withOptionalArguments(new FlagArgument("flags", Set.of('k')));

        executes((sender, args) -> {
            if (sender instanceof Player player) {
                // Falls back to chest when the argument is not a String.
                final String type = args.get(0) instanceof String s ? s : "chest";
                final boolean shouldKeepInventory = FlagArgument.hasFlags(args.getByClass("flags", String.class), "k");

                List<ItemStack> items = new ArrayList<>();
                // Walks every slot the player inventory reports and clones each stack, so the
                // bundles hold their own copies of items that may be cleared later.
                for (ItemStack item : player.getInventory().getContents()) {
                    if (item == null || item.getType().isAir()) continue;
                    items.add(item.clone());
                }
                if (items.isEmpty()) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>Your inventory is empty! Nothing to bundle."));
                    return;
                }

                Material containerType;
                // Matching ignores case, and the shulker box accepts three spellings; anything
                // else aborts before any item is changed.
                switch (type.toUpperCase()) {
                    case "CHEST" -> containerType = Material.CHEST;
                    case "BARREL" -> containerType = Material.BARREL;
                    case "SHULKER_BOX", "SHULKER", "SHULKER_BOXES" -> containerType = Material.SHULKER_BOX;
                    default -> {
                        player.sendMessage(MiniMessageHelper.deserialize("<red>Please specify a valid type to bundle your inventory into!"));
                        return;
                    }
                }

                // A throwaway container is inspected only for its slot count; max stays at 27 if
                // its state holds no inventory.
                ItemStack testContainer = new ItemStack(containerType);
                BlockStateMeta testMeta = (BlockStateMeta) testContainer.getItemMeta();
                BlockState testState = testMeta.getBlockState();
                int max = 27;
                if (testState instanceof BlockInventoryHolder holder) {
                    max = holder.getInventory().getSize();
                }

                List<ItemStack> containers = new ArrayList<>();
                int total = items.size();
                int given = 0;
                int containerIndex = 1;

                // Each pass fills one container from where the last one stopped. With 60 stacks
                // and 27 slots the containers get 27, 27 and 6, for 3 in all.
                while (given < total) {
                    ItemStack container = new ItemStack(containerType);
                    BlockStateMeta meta = (BlockStateMeta) container.getItemMeta();
                    BlockState state = meta.getBlockState();

                    if (!(state instanceof BlockInventoryHolder stateHolder)) {
                        player.sendMessage(MiniMessageHelper.deserialize("<red>Failed to create a bundled container!"));
                        return;
                    }

                    Inventory inv = stateHolder.getInventory();
                    // given advances together with i and is shared across passes, so the outer
                    // loop ends once every stack is placed.
                    for (int i = 0; i < max && given < total; i++, given++) {
                        inv.setItem(i, items.get(given));
                    }
                    stateHolder.getInventory().setContents(inv.getContents());
                    // The filled state is written back into the meta; without this the item would
                    // not carry the placed contents.
                    meta.setBlockState(state);

                    // Names are added only when the items need more than one container, numbered
                    // from Bundle 1; a single bundle keeps the default name.
                    if (total > max) {
                        meta.displayName(MiniMessageHelper.deserialize("Bundle " + containerIndex)
                                .decoration(TextDecoration.ITALIC, false));
                    }
                    container.setItemMeta(meta);
                    containers.add(container);
                    containerIndex++;
                }

                if (shouldKeepInventory) {
                    // Counts free slots among the storage contents only; each bundle needs one, so
                    // 3 bundles need 3 empty slots.
                    int emptySlots = 0;
                    for (ItemStack slot : player.getInventory().getStorageContents()) {
                        if (slot == null || slot.getType().isAir()) emptySlots++;
                    }
                    if (emptySlots < containers.size()) {
                        player.sendMessage(MiniMessageHelper.deserialize(
                                "<red>You need at least <yellow>" + containers.size() + "</yellow> empty slots in your inventory to receive all bundles!"
                        ));
                        return;
                    }
                } else {
                    // Clears every slot, so the bundles below go into an emptied inventory.
                    player.getInventory().clear();
                }

                for (ItemStack c : containers) {
                    player.getInventory().addItem(c);
                }

                // The noun is the type as typed, lowercased, plus s for more than one, e.g. 3
                // barrels.
                player.sendMessage(MiniMessageHelper.deserialize(
                        "Bundled your inventory into <yellow>" + containers.size() + "</yellow> " +
                                type.toLowerCase() + (containers.size() > 1 ? "s" : "") + "!"
                                + (shouldKeepInventory ? " <gray>(kept inventory)" : "")
                ));
            } else {
                sender.sendMessage(MiniMessageHelper.deserialize("<red>A player is required to run this command here"));
            }
        });
    }
}
