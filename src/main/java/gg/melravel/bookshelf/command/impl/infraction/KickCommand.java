/*
 * Kicks a player by name and records the kick as an infraction. The constructor registers a
 * required target name, suggested from online players, and an optional free-text reason, then
 * routes execution to executeCommand. That method resolves the name to a UUID, refuses online
 * targets that hold the moderation bypass permission, enforces the reason rule, stores a KICK
 * infraction and only then disconnects the target if they are online. The sender gets a red error
 * line on each refusal and a summary line on success.
 */
package gg.melravel.bookshelf.command.impl.infraction;

import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelf.storage.infraction.PlayerInfractionStorage;
import gg.melravel.bookshelfapi.api.compat.LuckPermsCompat;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.PlayerLookupHelper;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.Nullable;

public class KickCommand extends ToggleableCommand {

    private final BookshelfPlugin plugin;
    private final PlayerInfractionStorage infractionStorage;

    public KickCommand(BookshelfPlugin plugin, PlayerInfractionStorage infractionStorage) {
        super(plugin, "kick", "moderation");
        this.plugin = plugin;
        this.infractionStorage = infractionStorage;

        this.withPermission("lodestone.bookshelf.commands.infractions.kick");

        // Suggestions come only from online players, but any name that PlayerLookupHelper can
        // resolve is accepted when the command runs.
        this.withArguments(
                new StringArgument("target")
                        .replaceSuggestions(ArgumentSuggestions.strings(
                                s -> PlayerLookupHelper.getOnlinePlayerNames().toArray(new String[0])))
        );
        this.withOptionalArguments(
                new StringArgument("reason")
        );

        this.executes(this::executeCommand);
    }

    public void executeCommand(CommandSender sender, CommandArguments args) {
        // A missing or non-String first argument becomes null, so the empty-name check below
        // covers both cases.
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

        OfflinePlayer target = plugin.getServer().getOfflinePlayer(targetUUID);
        // The bypass permission is only checked when the target is online, so an offline target is
        // never protected by it and still gets a kick recorded.
        boolean hasBypass = target.isOnline() && target.getPlayer() != null &&
                LuckPermsCompat.hasPermission(target.getPlayer(), "lodestone.bookshelf.moderation.bypass");
        if (hasBypass) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>You cannot kick this player"));
            return;
        }

        @Nullable String reason = args.get(1) instanceof String reasonArg ? reasonArg : null;

        // A reason is required unless the config flag optional.reasons.kick is true or the sender
        // has the infractions bypass permission; for example, "/kick Steve" from a sender with
        // neither ends in the else branch.
        if ((reason != null && !reason.isEmpty()) ||
                plugin.infractions().getBoolean("optional.reasons.kick") ||
                sender.hasPermission("lodestone.bookshelf.infractions.bypass")
        ) {
            if (reason == null || reason.isEmpty()) {
                reason = "Kicked by an operator";
            }

            String issuer = sender.getName();
            long now = System.currentTimeMillis();

            // -1 is the expiry value this code passes for a record with no end time, the same
            // value the mute command uses for an indefinite mute.
            long expiresAt = -1;

            PlayerInfractionStorage.PlayerInfraction infraction = new PlayerInfractionStorage.PlayerInfraction(
                    targetUUID,
                    PlayerInfractionStorage.InfractionType.KICK,
                    reason,
                    issuer,
                    now,
                    expiresAt,
                    true
            );

            // The infraction is stored before the kick, so an offline target still gets a record
            // even though nobody is disconnected.
            infractionStorage.addInfraction(infraction);

            if (target.isOnline() && target.getPlayer() != null) {
                target.getPlayer().kick(MiniMessageHelper.deserialize("<yellow><bold>YOU HAVE BEEN KICKED<reset>\n\n<yellow>" + reason));
            }

            // The name echoed back is the one the sender typed, not a name looked up from the
            // UUID.
            sender.sendMessage(MiniMessageHelper.deserialize("%s has been kicked for '<yellow>%s'", targetName, reason));
        } else {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>You must provide a reason to kick that player!"));
        }
    }

}
