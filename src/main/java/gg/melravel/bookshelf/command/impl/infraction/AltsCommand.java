/*
 * Implements a moderation command that lists the accounts that share a player's last known IP
 * address. The constructor registers an alias, a permission and one target argument, whose
 * suggestions are the online player names, and then binds executeCommand. Execution resolves the
 * name to a UUID on the calling thread. The storage lookups then run inside an async task: the
 * last IP first, then every UUID seen on that IP, then each UUID's ban state. The task sends one
 * combined, colour-coded message, and any exception inside it produces a failure message and a
 * severe log entry.
 */
package gg.melravel.bookshelf.command.impl.infraction;

import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelf.storage.infraction.PlayerInfractionStorage;
import gg.melravel.bookshelf.storage.infraction.impl.MongoDBPlayerInfractionStorage;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.PlayerLookupHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class AltsCommand extends ToggleableCommand {

    /**
     * Source of IP history, alt lookups and active infractions; every lookup made through it is
     * joined inside the async task in executeCommand.
     */
    private final MongoDBPlayerInfractionStorage infractionStorage;

    public AltsCommand(BookshelfPlugin plugin, MongoDBPlayerInfractionStorage infractionStorage) {
        super(plugin, "alts", "moderation");
        this.infractionStorage = infractionStorage;
        
        this.withAliases("altlist");
        this.withPermission("lodestone.bookshelf.commands.infractions.alts");
        this.withArguments(
            new StringArgument("target")
                .replaceSuggestions(ArgumentSuggestions.strings(info -> 
                    PlayerLookupHelper.getOnlinePlayerNames().toArray(new String[0])))
        );
        
        this.executes(this::executeCommand);
    }

    public void executeCommand(CommandSender sender, CommandArguments args) {
        // The first argument is the target name; a value that is not a String is treated as
        // missing and caught by the check below.
        String targetName = args.get(0) instanceof String s ? s : null;
        
        if (targetName == null || targetName.isEmpty()) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>You must specify a player name!"));
            return;
        }
        
        // The name is resolved before going async, so an unknown name is reported at once without
        // any storage call.
        UUID targetUUID = PlayerLookupHelper.resolvePlayerUUID(targetName);
        if (targetUUID == null) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>That player does not exist"));
            return;
        }
        
        // Get IP information off thread
        CompletableFuture.runAsync(() -> {
            // The join calls block the async worker rather than the caller; a null IP ends the
            // task after telling the sender.
            String ip = infractionStorage.getLastKnownIP(targetUUID).join();
            if (ip == null) {
                sender.sendMessage(MiniMessageHelper.deserialize("<red>No IP history found for <white>%s", targetName));
                return;
            }
            
            // An empty result ends the task; otherwise each UUID is rendered in the order the
            // storage returns it.
            List<UUID> alts = infractionStorage.findAltsByIP(ip).join();
            if (alts.isEmpty()) {
                sender.sendMessage(MiniMessageHelper.deserialize("<yellow>No alts found for <white>%s", targetName));
                return;
            }
            
            // Build alts list
            List<String> lines = new ArrayList<>();
            lines.add("<gray>Alts for <yellow>" + targetName);
            
            StringBuilder altsBuilder = new StringBuilder();
            for (UUID alt : alts) {
                // Name resolution runs once per alt inside the loop, so the cost grows with the
                // number of alts found.
                String name = PlayerLookupHelper.resolvePlayerName(alt);
                if (name == null) {
                    name = alt.toString(); // Fallback to UUID if name resolution fails
                }
                
                OfflinePlayer offline = Bukkit.getOfflinePlayer(alt);
                boolean online = offline.isOnline();
                boolean banned = false;
                boolean ipBanned = false;
                
                // Check for active bans
                PlayerInfractionStorage.PlayerInfraction ban = infractionStorage.getActiveInfraction(alt, PlayerInfractionStorage.InfractionType.BAN).join();
                if (ban != null) {
                    banned = true;
                }
                
                // Check for IP ban
                UUID fakeIpUUID = UUID.nameUUIDFromBytes(("ip:" + ip).getBytes());
                // The IP_BAN key is built the same way BanIPCommand builds it, a name-based UUID
                // of "ip:" plus the address, so it matches records written there; it uses the
                // target's IP, not the alt's, so every alt in the list gets the same ipBanned
                // result.
                PlayerInfractionStorage.PlayerInfraction ipBan = infractionStorage.getActiveInfraction(fakeIpUUID, PlayerInfractionStorage.InfractionType.IP_BAN).join();
                if (ipBan != null) {
                    ipBanned = true;
                }
                
                // Color code based on status
                String color = ipBanned ? "<yellow>" : banned ? "<red>" : online ? "<green>" : "<gray>";
                // Colour precedence is IP ban yellow, then banned red, then online green, else
                // gray; an online alt with an active ban shows red. The trailing reset and space
                // separate the entries.
                altsBuilder.append(color).append(name).append(" <reset>");
            }
            
            lines.add(altsBuilder.toString());
            // The header and the alt line are joined with a newline so the sender gets a single
            // message.
            sender.sendMessage(MiniMessageHelper.deserialize(String.join("\n", lines)));
        })
        .exceptionally(e -> {
            // Runs when any step in the task throws, including a failed join; the sender sees a
            // generic message and only the exception message is logged. Returning null completes
            // the Void future.
            sender.sendMessage(MiniMessageHelper.deserialize("<red>Failed to load the alts!"));
            plugin.getLogger().severe("Failed to load the alts: " + e.getMessage());
            return null;
        });
    }
}
