/*
 * Lifts a player's mute by name and tells them if they are online. The flow mirrors the unban
 * command: resolve the name to a UUID, then require a reason unless optional.reasons.unmute is set
 * or the sender has the infractions bypass permission. It then removes the MUTE infraction for
 * that UUID. After the sender's confirmation, the server's player record is fetched, and if that
 * player is online they get a green notice.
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

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class UnmuteCommand extends ToggleableCommand {

    private final BookshelfPlugin plugin;
    private final PlayerInfractionStorage infractionStorage;

    public UnmuteCommand(BookshelfPlugin plugin, PlayerInfractionStorage infractionStorage) {
        super(plugin, "unmute", "moderation");
        this.plugin = plugin;
        this.infractionStorage = infractionStorage;

        this.withPermission("lodestone.bookshelf.commands.moderation.unmute");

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

        // A missing or non-String reason becomes null; the check below treats null and blank
        // alike.
        @Nullable String reason = args.get(1) instanceof String reasonArg ? reasonArg : null;

        // For example, "/unmute Steve" with no reason from a sender who lacks the bypass
        // permission succeeds only if optional.reasons.unmute is true.
        if ((reason != null && !reason.isEmpty()) ||
                plugin.infractions().getBoolean("optional.reasons.unmute") ||
                sender.hasPermission("lodestone.bookshelf.infractions.bypass")
        ) {
            if (reason == null || reason.isEmpty()) {
                reason = "Unmuted by an operator";
            }

            // Removal goes by UUID and infraction type alone, and the confirmation on the next
            // line is sent whatever this call does.
            infractionStorage.removeInfraction(targetUUID, PlayerInfractionStorage.InfractionType.MUTE);
            sender.sendMessage(MiniMessageHelper.deserialize("%s has been unmuted for '<yellow>%s'", targetName, reason));

            // The player is looked up only after removal, so the notice follows the storage
            // change; an offline target receives nothing.
            OfflinePlayer target = plugin.getServer().getOfflinePlayer(targetUUID);
            if (target.isOnline() && target instanceof Player onlineTarget) {
                onlineTarget.sendMessage(MiniMessageHelper.deserialize("<green>Your mute has been uplifted!"));
            }
        } else {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>You must provide a reason to unmute that player!"));
        }
    }

}
