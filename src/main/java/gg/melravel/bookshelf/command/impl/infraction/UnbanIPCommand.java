/*
 * Lifts an IP ban given a dotted address. executeCommand checks the address shape, rebuilds the
 * UUID key from the "ip:" prefix and the address text, and removes the IP_BAN infraction stored
 * under that key. The optional reason is read but affects neither the removal nor the message.
 */
package gg.melravel.bookshelf.command.impl.infraction;

import dev.jorel.commandapi.bookshelf.arguments.StringArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelf.storage.infraction.PlayerInfractionStorage;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfcmd.argument.FlagArgument;

import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;

public class UnbanIPCommand extends ToggleableCommand {

    private final BookshelfPlugin plugin;
    private final PlayerInfractionStorage infractionStorage;

    public UnbanIPCommand(BookshelfPlugin plugin, PlayerInfractionStorage infractionStorage) {
        super(plugin, "unbanip", "moderation");
        this.plugin = plugin;
        this.infractionStorage = infractionStorage;

        this.withPermission("lodestone.bookshelf.commands.infractions.unbanip");

        this.withArguments(
                new StringArgument("ip")
        );
        this.withOptionalArguments(
                new FlagArgument("reason", Set.of())
        );

        this.executes(this::executeCommand);
    }

    public void executeCommand(CommandSender sender, CommandArguments args) {
        String ip = args.get(0) instanceof String ipArg ? ipArg : null;
        if (ip == null || !ip.matches("\\b(?:\\d{1,3}\\.){3}\\d{1,3}\\b")) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>Invalid IP address!"));
            return;
        }
        String reason = args.get(1) instanceof String reasonArg ? reasonArg : null;

        // IP bans are stored under a UUID derived from the address
        UUID fakeUUID = UUID.nameUUIDFromBytes(("ip:" + ip).getBytes());
        infractionStorage.removeInfraction(fakeUUID, PlayerInfractionStorage.InfractionType.IP_BAN);
        sender.sendMessage(MiniMessageHelper.deserialize("<green>IP <yellow>" + ip + "</yellow> has been unbanned."));
    }
}
