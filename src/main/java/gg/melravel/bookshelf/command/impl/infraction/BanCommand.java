/*
 * Implements a ban command that records a BAN infraction for a named player. The command takes an
 * optional trailing reason text that may carry a -d duration flag. Execution first checks that the
 * target exists and is not an online player holding the bypass permission. It then applies config
 * rules that can demand a reason and a duration, stores the infraction, reports it to the sender
 * and kicks the target if online. When storage is the MongoDB implementation and dupe-ip is
 * enabled, it also finds the other accounts on the online target's IP and bans and kicks them on
 * the same terms.
 */
package gg.melravel.bookshelf.command.impl.infraction;

import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelf.storage.infraction.PlayerInfractionStorage;
import gg.melravel.bookshelf.storage.infraction.impl.MongoDBPlayerInfractionStorage;
import gg.melravel.bookshelfapi.api.Task;
import gg.melravel.bookshelfapi.api.compat.LuckPermsCompat;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.PlayerLookupHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;
import gg.melravel.bookshelfcmd.argument.FlagArgument;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class BanCommand extends ToggleableCommand {

    /**
     * Used for server player lookups and for the infractions config, which is read on every
     * execution.
     */
    private final BookshelfPlugin plugin;
    private final PlayerInfractionStorage infractionStorage;

    public BanCommand(BookshelfPlugin plugin, PlayerInfractionStorage infractionStorage) {
        super(plugin, "ban", "moderation");
        this.plugin = plugin;
        this.infractionStorage = infractionStorage;
        
        this.withAliases("tempban");
        this.withPermission("lodestone.bookshelf.commands.infractions.ban");
        this.withArguments(
            new StringArgument("target")
                .replaceSuggestions(ArgumentSuggestions.strings(info -> 
                    PlayerLookupHelper.getOnlinePlayerNames().toArray(new String[0])))
        );
        // The reason argument is optional and recognises only the 'd' flag; the same flag set is
        // passed to sanitizeInput and parseFlags below so the two agree on what counts as a flag.
        this.withOptionalArguments(
            new FlagArgument("reason", Set.of('d'))
        );
        
        this.executes(this::executeCommand);
    }

    public void executeCommand(CommandSender sender, CommandArguments args) {
        String targetName = args.get(0) instanceof String s ? s : null;
        
        if (targetName == null || targetName.isEmpty()) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>You must specify a player name!"));
            return;
        }
        
        UUID targetUUID = PlayerLookupHelper.resolvePlayerUUID(targetName);
        if (targetUUID == null) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>That player does not exist"));
            return;
        }
        
        // The offline handle is used both for the bypass check and, later, to reach the live
        // player for the kick and the IP.
        OfflinePlayer target = plugin.getServer().getOfflinePlayer(targetUUID);
        
        // Check permission bypass
        boolean hasBypass = target.isOnline() && target.getPlayer() != null ? 
            LuckPermsCompat.hasPermission(target.getPlayer(), "lodestone.bookshelf.moderation.bypass") : false;
        // Bypass is checked only for online targets through LuckPermsCompat; an offline target is
        // never exempt.
        if (hasBypass) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>You cannot ban this player"));
            return;
        }
        
        // Parse reason and duration using FlagArgument
        @Nullable String reasonWithFlags = (args.get(1) instanceof String reasonText) ? reasonText : "";
        // tempReason is the text with the flag parts removed, while flags holds the flag values;
        // with no second argument both work on an empty string.
        String tempReason = FlagArgument.sanitizeInput(reasonWithFlags, Set.of('d'));
        FlagArgument.ParsedFlags flags = FlagArgument.parseFlags(reasonWithFlags, Set.of('d'));
        
        // A reason is demanded only when optional.reasons.ban is false, the cleaned reason is
        // empty and the sender lacks the infractions bypass permission.
        if (!plugin.infractions().getBoolean("optional.reasons.ban") && tempReason.isEmpty() 
            && !sender.hasPermission("lodestone.bookshelf.infractions.bypass")) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>You must provide a reason to ban that player!"));
            return;
        }
        
        String finalReason = tempReason.isEmpty() ? "Banned by an operator" : tempReason;
        
        // Handle duration
        long now = System.currentTimeMillis();
        long tempExpiration = StringHelper.parseShortTimeStringToMillis(
            flags.hasFlag('d') ? flags.getFlagValue('d') : ""
        );
        // A parse result of 0 becomes -1, the value used throughout this method to mean an
        // indefinite ban.
        long finalExpirationAddition = tempExpiration == 0 ? -1 : tempExpiration;
        
        // Refuses only when optional.durations.ban is false, the resolved duration equals
        // default-ban-duration (read with -1 as the fallback) and the sender lacks the bypass
        // permission; with that fallback, only an indefinite result is refused.
        if (!plugin.infractions().getBoolean("optional.durations.ban") && 
            finalExpirationAddition == plugin.infractions().getInt("default-ban-duration", -1) && 
            !sender.hasPermission("lodestone.bookshelf.infractions.bypass")) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>You must provide how long to ban that player for!"));
            return;
        }
        
        String issuer = sender.getName();
        // The expiry is stored as an absolute epoch-millis time, or as -1 for indefinite; the
        // issue time is the earlier now.
        PlayerInfractionStorage.PlayerInfraction infraction = new PlayerInfractionStorage.PlayerInfraction(
            targetUUID, PlayerInfractionStorage.InfractionType.BAN, finalReason, issuer, now,
            finalExpirationAddition <= 0 ? -1 : System.currentTimeMillis() + finalExpirationAddition, true
        );
        
        infractionStorage.addInfraction(infraction);
        
        sender.sendMessage(MiniMessageHelper.deserialize("%s has been banned %s for '<yellow>%s'",
            targetName, finalExpirationAddition == -1 ? "indefinitely" : "for " + StringHelper.getTimeString(finalExpirationAddition),
            finalReason));
        
        // The IP is read before the kick below, while the player is still connected; an offline
        // target yields null, which later skips the dupe-IP step.
        String ip = target.isOnline() && target.getPlayer() != null && target.getPlayer().getAddress() != null ? 
            target.getPlayer().getAddress().getAddress().getHostAddress() : null;

        // Kick if online
        if (target.isOnline() && target.getPlayer() != null) {
            // -1 selects the permanent wording; otherwise the kick text adds the duration
            // formatted by getTimeString.
            if (finalExpirationAddition == -1) {
                target.getPlayer().kick(MiniMessageHelper.deserialize(
                    "<red><bold>YOU ARE PERMANENTLY BANNED<reset>\n\n<red>" + finalReason));
            } else {
                target.getPlayer().kick(MiniMessageHelper.deserialize(
                    "<red><bold>YOU ARE BANNED<reset>\n\n<red>" + finalReason + "\n\n<red>Expires In: " + 
                    StringHelper.getTimeString(finalExpirationAddition)));
            }
        }
        
        // Handle dupe-IP functionality
        if (infractionStorage instanceof MongoDBPlayerInfractionStorage mongoStorage && plugin.infractions().getBoolean("dupe-ip")) {
            // Dupe-IP needs three things: MongoDB storage, dupe-ip set to true in the infractions
            // config, and an IP captured from the online target.
            if (ip != null) {
                // findAltsByIP completes later and its result is handled inside Task.run, so this
                // method returns before any alt is banned.
                mongoStorage.findAltsByIP(ip).thenAccept(alts -> Task.run(plugin, () -> {
                    List<String> bannedAlts = new ArrayList<>();
                    
                    for (UUID altUuid : alts) {
                        // The target is skipped because it was banned above; each other UUID gets
                        // its own BAN with the reason prefixed by "[ALT] " and the same issuer,
                        // issue time and duration.
                        if (!altUuid.equals(targetUUID)) {
                            OfflinePlayer alt = plugin.getServer().getOfflinePlayer(altUuid);
                            
                            // Apply same ban to alt
                            PlayerInfractionStorage.PlayerInfraction altInfraction = new PlayerInfractionStorage.PlayerInfraction(
                                altUuid, PlayerInfractionStorage.InfractionType.BAN, "[ALT] " + finalReason, issuer, now,
                                finalExpirationAddition <= 0 ? -1 : System.currentTimeMillis() + finalExpirationAddition, true
                            );
                            
                            mongoStorage.addInfraction(altInfraction);
                            // The alt's name is collected for the summary sent to the sender after
                            // the loop.
                            bannedAlts.add(alt.getName());
                            
                            // Kicks only when getOfflinePlayer returned a Player instance; the
                            // kicked alt sees the reason without the prefix.
                            if (alt instanceof Player altPlayer) {
                                if (finalExpirationAddition == -1) {
                                    altPlayer.kick(MiniMessageHelper.deserialize(
                                        "<red><bold>YOU ARE PERMANENTLY BANNED<reset>\n\n<red>" + finalReason));
                                } else {
                                    altPlayer.kick(MiniMessageHelper.deserialize(
                                        "<red><bold>YOU ARE BANNED<reset>\n\n<red>" + finalReason + "\n\n<red>Expires In: " + 
                                        StringHelper.getTimeString(finalExpirationAddition)));
                                }
                            }
                        }
                    }
                    
                    // The summary is sent only if at least one account other than the target was
                    // banned.
                    if (!bannedAlts.isEmpty()) {
                        sender.sendMessage(MiniMessageHelper.deserialize("<yellow>Alts Affected: <gray>%s", String.join(", ", bannedAlts)));
                    }
                }));
            }
        }
    }
}
