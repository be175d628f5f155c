/*
 * Records a permanent warning against a player named as a string, reports it to the sender, and
 * notifies the target if they are online. The constructor sets the target argument, with online
 * player names as suggestions, and an optional reason flag, then hands execution to
 * executeCommand. That method resolves the name to a UUID and refuses online targets that hold the
 * moderation bypass permission. It then applies the reason rule, stores the infraction, confirms
 * to the sender and, for an online target, prints a notice and starts a cooldown.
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
import gg.melravel.bookshelfcmd.argument.FlagArgument;

import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class WarnCommand extends ToggleableCommand {
    private final BookshelfPlugin plugin;
    private final PlayerInfractionStorage infractionStorage;

    public WarnCommand(BookshelfPlugin plugin, PlayerInfractionStorage infractionStorage) {
        super(plugin, "warn", "moderation");
        this.plugin = plugin;
        this.infractionStorage = infractionStorage;

        withPermission("lodestone.bookshelf.commands.moderation.warn");

        // Argument: Target player (String)
        withArguments(new StringArgument("target")
            .replaceSuggestions(ArgumentSuggestions.strings(info ->
                PlayerLookupHelper.getOnlinePlayerNames().toArray(String[]::new)
            ))
        );

        // Flag: --reason [value] (required unless optional in config or the sender has the bypass permission; checked manually)
        withOptionalArguments(new FlagArgument("reason", Set.of()));

        executes(this::executeCommand);
    }

    public void executeCommand(CommandSender sender, CommandArguments args) {
        // The pattern match yields null when the argument is absent or not a String, so the check
        // below covers both cases.
        String targetName = args.get(0) instanceof String s ? s : null;

        if (targetName == null || targetName.isEmpty()) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>You must specify a player name!"));
            return;
        }

        // Resolve UUID
        UUID targetUUID = PlayerLookupHelper.resolvePlayerUUID(targetName);
        // A name that cannot be resolved stops here, before getOfflinePlayer is called with a null
        // UUID.
        if (targetUUID == null) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>That player does not exist"));
            return;
        }

        OfflinePlayer target = plugin.getServer().getOfflinePlayer(targetUUID);

        // Permission Check
        boolean isBypassed = false;
        // The bypass permission is only looked up through a live Player, so an offline target is
        // never checked here and can always be warned.
        if (target.isOnline() && target.getPlayer() != null) {
            isBypassed = LuckPermsCompat.hasPermission(target.getPlayer(), "lodestone.bookshelf.moderation.bypass");
        }

        if (isBypassed) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>You cannot warn this player"));
            return;
        }

        // Reason Logic
        @Nullable String reason = args.get(1) instanceof String s ? s : null;

        // Mandatory unless optional in config or the sender has "lodestone.bookshelf.infractions.bypass"
        if ((reason == null || reason.isEmpty()) &&
            !plugin.infractions().getBoolean("optional.reasons.warn") &&
            !sender.hasPermission("lodestone.bookshelf.infractions.bypass")) {

            // Rejected only when all three conditions hold: the reason is missing or empty, the
            // warn reason is not made optional in the infractions config, and the sender lacks the
            // infractions bypass permission.
            sender.sendMessage(MiniMessageHelper.deserialize("<red>You must provide a reason to warn that player!"));
            return;
        }

        if (reason == null || reason.isEmpty()) {
             // Reached when the reason was allowed to be left out, so the stored record always
             // carries non-empty reason text.
             reason = "Warned by an operator";
        }

        // Apply Warning
        String issuer = sender.getName();
        long now = System.currentTimeMillis();
        // Warnings never expire
        long expiresAt = -1;

        // The expiresAt of -1 is the value WarnListCommand renders as "Permanent". The trailing
        // true marks the warning as active.
        var infraction = new PlayerInfractionStorage.PlayerInfraction(
            targetUUID,
            PlayerInfractionStorage.InfractionType.WARN,
            reason,
            issuer,
            now,
            expiresAt,
            true // Active
        );

        infractionStorage.addInfraction(infraction);

        // The confirmation echoes the name exactly as typed, not a name looked up from the
        // resolved UUID.
        sender.sendMessage(MiniMessageHelper.deserialize(
            "%s has been warned for '<yellow>%s'",
            targetName,
            reason
        ));

        // Unlike the bypass check, which goes through getPlayer(), this requires the OfflinePlayer
        // object itself to be a Player.
        if (target.isOnline() && target instanceof Player onlineTarget) {
            onlineTarget.sendMessage(Component.empty());
            onlineTarget.sendMessage(MiniMessageHelper.deserialize("  <yellow><bold>YOU WERE WARNED"));
            onlineTarget.sendMessage(MiniMessageHelper.deserialize("  <yellow>Reason: <gray>" + reason));
            onlineTarget.sendMessage(Component.empty());
            onlineTarget.sendMessage(MiniMessageHelper.deserialize("  <gray>Type <yellow>\"I understand\" <gray>to acknowledge the warn!"));
            onlineTarget.sendMessage(Component.empty());

            // 10000L milliseconds is a 10-second cooldown, stored on the warned player under the
            // key "WARN_WARNING_COOLDOWN".
            plugin.getCooldownManager().setCooldown(onlineTarget, "WARN_WARNING_COOLDOWN", 10000L);
        }
    }
}
