/*
 * Implements a command that bans an IPv4 address by storing an IP_BAN infraction under a UUID
 * derived from the address, then kicks every matching online player. The reason and the optional
 * -d duration come from a trailing flag argument, parsed as in BanCommand but with no config
 * checks that demand a reason or a duration.
 */
package gg.melravel.bookshelf.command.impl.infraction;

import dev.jorel.commandapi.bookshelf.arguments.StringArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelf.storage.infraction.PlayerInfractionStorage;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;
import gg.melravel.bookshelfcmd.argument.FlagArgument;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BanIPCommand extends ToggleableCommand {

    private final BookshelfPlugin plugin;
    private final PlayerInfractionStorage infractionStorage;

    public BanIPCommand(BookshelfPlugin plugin, PlayerInfractionStorage infractionStorage) {
        super(plugin, "banip", "moderation");
        this.plugin = plugin;
        this.infractionStorage = infractionStorage;
        
        this.withPermission("lodestone.bookshelf.commands.infractions.banip");
        this.withArguments(
            new StringArgument("ip")
        );
        this.withOptionalArguments(
            new FlagArgument("reason", Set.of('d'))
        );
        
        this.executes(this::executeCommand);
    }

    public void executeCommand(CommandSender sender, CommandArguments args) {
        String ip = (args.get(0) instanceof String s) ? s : null;
        
        if (ip == null || !ip.matches("\\b(?:\\d{1,3}\\.){3}\\d{1,3}\\b")) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>Invalid IP address!"));
            return;
        }
        
        // Parse reason and duration using FlagArgument
        String reasonWithFlags = (args.get(1) instanceof String reasonText) ? reasonText : "";
        String reason = FlagArgument.sanitizeInput(reasonWithFlags, Set.of('d'));
        FlagArgument.ParsedFlags flags = FlagArgument.parseFlags(reasonWithFlags, Set.of('d'));
        
        // An empty reason after the flags are removed gets the same default text that BanCommand
        // uses.
        if (reason.isEmpty()) {
            reason = "Banned by an operator";
        }
        
        // Handle duration 
        long now = System.currentTimeMillis();
        long expirationAddition = StringHelper.parseShortTimeStringToMillis(
            flags.hasFlag('d') ? flags.getFlagValue('d') : ""
        );
        // Any non-positive parse result is set to -1, which marks an indefinite ban in the expiry
        // and in the messages below.
        expirationAddition = expirationAddition <= 0 ? -1 : expirationAddition;
        
        String issuer = sender.getName();
        
        // Create a fake UUID for IP-based infractions
        UUID fakeUUID = UUID.nameUUIDFromBytes(("ip:" + ip).getBytes());
        
        // The key is a name-based UUID of "ip:" plus the address, so the same address always maps
        // to the same key; AltsCommand builds it the same way to look up this ban.
        PlayerInfractionStorage.PlayerInfraction infraction = new PlayerInfractionStorage.PlayerInfraction(
            fakeUUID, PlayerInfractionStorage.InfractionType.IP_BAN, reason, issuer, now,
            expirationAddition <= 0 ? -1 : System.currentTimeMillis() + expirationAddition, true
        );
        
        infractionStorage.addInfraction(infraction);
        
        sender.sendMessage(MiniMessageHelper.deserialize("IP %s has been banned %s for '<yellow>%s'", 
            ip, expirationAddition == -1 ? "indefinitely" : "for " + StringHelper.getTimeString(expirationAddition),
            reason));
        
        // Kick all online players with this IP (except those with bypass permission)
        for (Player online : new ArrayList<>(Bukkit.getOnlinePlayers())) {
            // The loop walks a copy of the online players so that kicks do not change the
            // collection being iterated; players with the moderation bypass permission are
            // skipped.
            if (online.hasPermission("lodestone.bookshelf.moderation.bypass")) {
                continue;
            }
            
            String playerIp = online.getAddress() != null ? online.getAddress().getAddress().getHostAddress() : null;
            // This is an exact string comparison with getHostAddress, so only the same text form
            // of the address matches; a player with no address yields null and never matches.
            if (ip.equals(playerIp)) {
                // -1 selects the permanent kick text; otherwise the remaining duration is
                // appended.
                if (expirationAddition == -1) {
                    online.kick(MiniMessageHelper.deserialize(
                        "<red><bold>YOU ARE PERMANENTLY BANNED<reset>\n\n<red>" + reason));
                } else {
                    online.kick(MiniMessageHelper.deserialize(
                        "<red><bold>YOU ARE BANNED<reset>\n\n<red>" + reason + "\n\n<red>Expires In: " + 
                        StringHelper.getTimeString(expirationAddition)));
                }
            }
        }
    }
}
