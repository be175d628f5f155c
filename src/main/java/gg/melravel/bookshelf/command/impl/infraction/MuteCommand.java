/*
 * Mutes a player by name, optionally for a limited time, and records it as a MUTE infraction. The
 * single optional argument is a FlagArgument that accepts a 'd' flag. executeCommand reads it
 * twice: once through sanitizeInput to get the reason text with the flag removed, and once through
 * parseFlags to get the duration value. After the name is resolved and bypass is checked, the
 * config-driven reason and duration rules are applied, the record is stored and the sender is
 * told. An online target then sees a mute notice and gets a ten-second warning cooldown.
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
import gg.melravel.bookshelfapi.api.util.StringHelper;
import gg.melravel.bookshelfcmd.argument.FlagArgument;

import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MuteCommand extends ToggleableCommand {

    private final BookshelfPlugin plugin;
    private final PlayerInfractionStorage infractionStorage;

    public MuteCommand(BookshelfPlugin plugin, PlayerInfractionStorage infractionStorage) {
        super(plugin, "mute", "moderation");
        this.plugin = plugin;
        this.infractionStorage = infractionStorage;

        this.withPermission("lodestone.bookshelf.commands.moderation.mute");
        // /tempmute runs this same command; a timed mute is an ordinary mute given a 'd' flag.
        this.withAliases("tempmute");

        this.withArguments(
                new StringArgument("target")
                        .replaceSuggestions(ArgumentSuggestions.strings(
                                s -> PlayerLookupHelper.getOnlinePlayerNames().toArray(new String[0])))
        );
        this.withOptionalArguments(
                new FlagArgument("reason", Set.of('d'))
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

        OfflinePlayer target = plugin.getServer().getOfflinePlayer(targetUUID);
        boolean hasBypass = target.isOnline() && target.getPlayer() != null &&
                LuckPermsCompat.hasPermission(target.getPlayer(), "lodestone.bookshelf.moderation.bypass");
        if (hasBypass) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>You cannot mute this player"));
            return;
        }

        // A missing reason argument becomes an empty string, so both helper calls below always get
        // non-null input.
        String reasonWithFlags = args.get(1) instanceof String reasonArg ? reasonArg : "";
        String reason = FlagArgument.sanitizeInput(reasonWithFlags, Set.of('d'));
        FlagArgument.ParsedFlags flags = FlagArgument.parseFlags(reasonWithFlags, Set.of('d'));

        // The mute is refused only when all three are false: optional.reasons.mute is off, the
        // reason is empty once the flag is stripped, and the sender lacks the infractions bypass
        // permission.
        if (!(plugin.infractions().getBoolean("optional.reasons.mute") ||
                !reason.isEmpty() ||
                sender.hasPermission("lodestone.bookshelf.infractions.bypass"))) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>You must provide a reason to mute that player!"));
            return;
        }
        if (reason.isEmpty()) {
            reason = "Muted by an operator";
        }

        long now = System.currentTimeMillis();
        // Without a 'd' flag the duration string is empty.
        String durationArg = flags.hasFlag('d') ? flags.getFlagValue('d') : "";

        long expirationAddition = StringHelper.parseShortTimeStringToMillis(durationArg);
        // A parsed duration of 0 falls back to the config value default-mute-duration, or to -1
        // when that key is absent. For the rest of the method, -1 means indefinite. The value is
        // treated as milliseconds because it is added straight to the current time below.
        expirationAddition = expirationAddition == 0 ? plugin.infractions().getInt("default-mute-duration", -1) : expirationAddition;
        // A duration is required only when optional.durations.mute is off, the sender lacks the
        // bypass permission and the value is still -1; for example, no flag and no configured
        // default gives -1 and this error.
        if (!(plugin.infractions().getBoolean("optional.durations.mute") ||
                expirationAddition != -1 ||
                sender.hasPermission("lodestone.bookshelf.infractions.bypass"))) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>You must provide how long to mute that player for!"));
            return;
        }

        String issuer = sender.getName();

        // Any duration of 0 or less is stored as an expiry of -1; otherwise the expiry is the
        // current time plus the duration.
        PlayerInfractionStorage.PlayerInfraction infraction = new PlayerInfractionStorage.PlayerInfraction(
                targetUUID,
                PlayerInfractionStorage.InfractionType.MUTE,
                reason,
                issuer,
                now,
                expirationAddition <= 0 ? -1 : System.currentTimeMillis() + expirationAddition,
                true
        );

        infractionStorage.addInfraction(infraction);

        sender.sendMessage(MiniMessageHelper.deserialize(
                "%s has been muted %s for '<yellow>%s'",
                targetName, expirationAddition == -1 ? "indefinitely" : "for " +
                StringHelper.getTimeString(expirationAddition), reason));

        if (target.isOnline() && target instanceof Player onlineTarget) {
            String duration = expirationAddition == -1 ? "Never" :
                    StringHelper.getTimeString(expirationAddition);
            onlineTarget.sendMessage(Component.empty());
            onlineTarget.sendMessage(MiniMessageHelper.deserialize("  <red><bold>YOU ARE MUTED"));
            onlineTarget.sendMessage(MiniMessageHelper.deserialize("  <red>Reason: <gray>" + reason));
            onlineTarget.sendMessage(MiniMessageHelper.deserialize("  <red>Expires In: <gray>" + duration));
            onlineTarget.sendMessage(Component.empty());

            // The cooldown is set on the muted player under MUTED_WARNING_COOLDOWN for 10000 ms,
            // that is ten seconds, right after the notice is shown.
            plugin.getCooldownManager().setCooldown(onlineTarget, "MUTED_WARNING_COOLDOWN", 10000L);
        }
    }

}
