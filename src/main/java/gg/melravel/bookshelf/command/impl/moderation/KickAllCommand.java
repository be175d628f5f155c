/*
 * Kicks every online player who is neither an operator nor a holder of the kickall permission,
 * with an optional reason. The sender is then told how many players were kicked.
 */
package gg.melravel.bookshelf.command.impl.moderation;

import dev.jorel.commandapi.bookshelf.arguments.GreedyStringArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class KickAllCommand extends ToggleableCommand {
    public KickAllCommand(BookshelfPlugin plugin) {
        super(plugin, "kickall", "moderation");
        withPermission("lodestone.bookshelf.commands.moderation.kickall");
        withOptionalArguments(
                new GreedyStringArgument("reason")
        );

        executes((sender, args) -> {
            // The reason is parsed as MiniMessage below, so it may carry formatting tags.
            String reason = args.get(0) instanceof String reasonText ? reasonText : "Kicked by an operator";
            // An AtomicInteger serves as the counter because the lambda below can only capture
            // effectively final locals.
            AtomicInteger kicked = new AtomicInteger();

            // The loop walks a copy of the online players, so the kicks made inside it do not act
            // on the live collection being iterated.
            new ArrayList<>(plugin.getServer().getOnlinePlayers()).forEach(p -> {
                // A player sender always holds this permission, since it is needed to run the
                // command, so they are never kicked.
                if (p.isOp() || p.hasPermission("lodestone.bookshelf.commands.moderation.kickall")) return;

                p.kick(
                        MiniMessageHelper.deserialize(
                                reason
                        )
                );
                kicked.getAndIncrement();
            });

            sender.sendMessage(
                    MiniMessageHelper.deserialize(
                            "Kicked %s players",

                            kicked.get()
                    )
            );
        });
    }
}
