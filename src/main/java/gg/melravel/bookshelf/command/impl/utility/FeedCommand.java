/*
 * Refills the hunger bar of the caller or of each selected player by setting the food level to 20.
 * A flags argument that accepts only the character s makes the feed silent toward the fed player.
 * The sender still gets a confirmation for every target other than itself.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfcmd.argument.FlagArgument;

import java.util.Collection;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class FeedCommand extends ToggleableCommand {

    public FeedCommand(BookshelfPlugin plugin) {
        super(plugin, "feed", "utility");
        withPermission("lodestone.bookshelf.commands.utility.feed");
        withOptionalArguments(new EntitySelectorArgument.ManyPlayers("targets"));
        withOptionalArguments(new FlagArgument("flags", Set.of('s')));
        executes((sender, args) -> {
            Collection<Player> targets = (Collection<Player>) args.get("targets");
            String flags = args.getByClass("flags", String.class);
            // The silent decision is made once and applied to every target in the selection.
            boolean isSilent = FlagArgument.hasFlags(flags, "s");

            if (sender instanceof Player player) {
                if (targets == null) feedPlayer(player, player, isSilent);
                else {
                    targets.forEach(target -> feedPlayer(player, target, isSilent));
                }
            } else {
                // From a non-player sender, a missing selector and an empty selection both end in
                // the error below.
                if (targets != null && targets.size() > 0) {
                    targets.forEach(target -> feedPlayer(sender, target, isSilent));
                } else {
                    sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
                }
            }

        });
    }

    private void feedPlayer(CommandSender sender, Player target, boolean silent) {
        target.setFoodLevel(20);
        // With silent set and the caller feeding itself, no message is sent at all, because the
        // sender line below is skipped when the target is the sender.
        if (!silent) target.sendMessage(Component.text("You've been fed!"));
        // Comparison uses equals, so feeding oneself without the silent flag yields only the
        // target message, not two.
        if (!target.equals(sender)) sender.sendMessage(MiniMessageHelper.deserialize("%s has been fed!", target.getName()));
    }
}
