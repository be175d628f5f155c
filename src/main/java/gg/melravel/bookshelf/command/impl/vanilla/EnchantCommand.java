/*
 * Registers a player-only "enchant" command that adds an enchantment, at an optional level, to the
 * item in the executor's main hand. The checks run in order: empty hand, force flag without bypass
 * permission, item compatibility, then level cap. Each failed check replies in red and stops. The
 * last two checks are skipped when the config key "unsafe_enchantments" is true or the f flag is
 * given. The enchantment is then applied with addUnsafeEnchantment, which does not enforce
 * Bukkit's own enchanting limits.
 */
package gg.melravel.bookshelf.command.impl.vanilla;

import dev.jorel.commandapi.bookshelf.arguments.EnchantmentArgument;
import dev.jorel.commandapi.bookshelf.arguments.IntegerArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;
import gg.melravel.bookshelfcmd.argument.FlagArgument;

import java.util.Set;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;

/**
 * Command that enchants the player's held item.
 */
public class EnchantCommand extends ToggleableCommand {

    /**
     * Creates a new enchant command.
     *
     * @param plugin The Bookshelf plugin instance
     */
    public EnchantCommand(BookshelfPlugin plugin) {
        super(plugin, "enchant", "vanilla", false);

        withPermission("lodestone.bookshelf.commands.vanilla.enchant");

        withArguments(new EnchantmentArgument("enchantment"));
        // The argument accepts levels 1 to 255; when it is omitted, the level falls back to 1
        // further down.
        withOptionalArguments(new IntegerArgument("level", 1, 255));
        // Only the single flag f is recognised. Typing the flag argument also requires the bypass
        // permission.
        withOptionalArguments(new FlagArgument("flags", Set.of('f'))
                .withPermission("lodestone.bookshelf.commands.vanilla.enchant.bypass"));

        executesPlayer((player, args) -> {
            // If the first argument is not an Enchantment, the command ends without any reply.
            if (args.get(0) instanceof Enchantment enchantment) {
                ItemStack itemInMainHand = player.getInventory().getItemInMainHand();

                if (itemInMainHand.isEmpty()) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>%s is not holding any item", player.getName()));
                    return;
                }

                // Parse flags
                String flagsInput = args.getByClass("flags", String.class);
                FlagArgument.ParsedFlags flags = FlagArgument.parseFlags(flagsInput, Set.of());
                boolean hasForceFlag = flags.hasFlag('f');

                // Check if user has bypass permission and force flag is set
                if (hasForceFlag && !player.hasPermission("lodestone.bookshelf.commands.vanilla.enchant.bypass")) {
                    // This reply is about the missing bypass permission, yet it is worded like the
                    // compatibility error and names the held item's type.
                    player.sendMessage(MiniMessageHelper.deserialize("<red>%s cannot support that enchantment (no bypass permission)",
                            StringHelper.titleCase(itemInMainHand.getType().name(), true)));
                    return;
                }

                // All three conditions must hold for a rejection. For example, a stick with
                // sharpness, "unsafe_enchantments" false and no f flag is refused. The same stick
                // with f passes.
                if (!plugin.config().getBoolean("unsafe_enchantments") &&
                        !enchantment.canEnchantItem(itemInMainHand) &&
                        !hasForceFlag) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>%s cannot support that enchantment", StringHelper.titleCase(itemInMainHand.getType().name(), true)));
                    return;
                }

                // Omitted level defaults to 1.
                int level = args.get(1) instanceof Integer lvl ? lvl : 1;
                // Example: sharpness has a max level of 5, so level 10 without f and with unsafe
                // enchantments off replies "10 is higher than the maximum level of 5".
                if (!plugin.config().getBoolean("unsafe_enchantments") &&
                        enchantment.getMaxLevel() < level &&
                        !hasForceFlag) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>%s is higher than the maximum level of %s supported by that enchantment", level, enchantment.getMaxLevel()));
                    return;
                }

                itemInMainHand.addUnsafeEnchantment(enchantment, level);
                // The reply shows the title-cased key part of the enchantment's namespaced key.
                player.sendMessage(MiniMessageHelper.deserialize("Applied enchantment <gray>%s<reset> to %s's item",
                        StringHelper.titleCase(enchantment.getKey().getKey(), true), player.getName()));
            }
        });
    }
}
