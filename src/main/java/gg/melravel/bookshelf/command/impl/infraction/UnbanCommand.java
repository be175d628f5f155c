/*
 * Lifts a player's ban by name. The constructor registers a target name, suggested from online
 * players, and an optional FlagArgument with no flags as the reason. executeCommand resolves the
 * name to a UUID and applies the same reason rule as the kick command, keyed on
 * optional.reasons.unban. It then asks the storage to remove the BAN infraction for that UUID. No
 * target bypass check is made, and the player's online state is never looked up.
 */
package gg.melravel.bookshelf.command.impl.infraction;

import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelf.storage.infraction.PlayerInfractionStorage;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.PlayerLookupHelper;
import gg.melravel.bookshelfcmd.argument.FlagArgument;

import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.Nullable;

public class UnbanCommand extends ToggleableCommand {

    private final BookshelfPlugin plugin;
    private final PlayerInfractionStorage infractionStorage;

    public UnbanCommand(BookshelfPlugin plugin, PlayerInfractionStorage infractionStorage) {
        super(plugin, "unban", "moderation");
        this.plugin = plugin;
        this.infractionStorage = infractionStorage;

        this.withPermission("lodestone.bookshelf.commands.moderation.unban");

        this.withArguments(
                new StringArgument("target")
                        .replaceSuggestions(ArgumentSuggestions.strings(
                                s -> PlayerLookupHelper.getOnlinePlayerNames().toArray(new String[0])))
        );
        this.withOptionalArguments(
                new FlagArgument("reason", Set.of())
        );

        this.executes(this::executeCommand);
    }

    public void executeCommand(CommandSender sender, CommandArguments args) {
        String targetName = args.get(0) instanceof String targetArg ? targetArg : null;
        if (targetName == null || targetName.isEmpty()) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>You must specify a player name!"));
            return;
        }

        UUID targetUUID = PlayerLookupHelper.resolvePlayerUUID(targetName);
        if (targetUUID == null) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>That player does not exist"));
            return;
        }

        // The reason only feeds the check and the confirmation; it is never passed to storage.
        @Nullable String reason = args.get(1) instanceof String reasonArg ? reasonArg : null;

        if ((reason != null && !reason.isEmpty()) ||
                plugin.infractions().getBoolean("optional.reasons.unban") ||
                sender.hasPermission("lodestone.bookshelf.infractions.bypass")
        ) {
            if (reason == null || reason.isEmpty()) {
                reason = "Unbanned by an operator";
            }

            // The confirmation below is sent without looking at the outcome of this call.
            infractionStorage.removeInfraction(targetUUID, PlayerInfractionStorage.InfractionType.BAN);

            sender.sendMessage(MiniMessageHelper.deserialize("%s has been unbanned for '<yellow>%s'", targetName, reason));
        } else {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>You must provide a reason to unban that player!"));
        }
    }

}
