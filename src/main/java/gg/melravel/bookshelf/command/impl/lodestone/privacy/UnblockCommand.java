/*
 * Registers a player-only "unblock" command that removes one online target's UUID string from the
 * blocked_players list in the sender's stored section, then saves the player store. A self-target
 * or a vanished target is rejected before the section is read, and a target that is not in the
 * list ends the command with a red message.
 */
package gg.melravel.bookshelf.command.impl.lodestone.privacy;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class UnblockCommand extends CommandAPICommand {
    public UnblockCommand(BookshelfPlugin plugin) {
        super("unblock");

        // Suggestions list the name of every online player, vanished ones included; the handler
        // rejects vanished targets later.
        withArguments(new EntitySelectorArgument.OnePlayer("target").replaceSuggestions(ArgumentSuggestions.strings(info -> plugin.getServer().getOnlinePlayers().stream().map(Player::getName).toArray(String[]::new))));

        executesPlayer((player, args) -> {
            if (args.get(0) instanceof Player target) {
                if (target == player) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>You cannot unblock yourself"));
                    return;
                }

                // A vanished target gets the same reply as an unknown one, so the command does not
                // reveal that the player is online.
                if (plugin.getVanishManager().isVanished(target)) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>No player was found"));
                    return;
                }

                ConfigurationSection section = plugin.players().getSection(player.getUniqueId());

                if (section == null) {
                    section = new YamlConfiguration();
                }

                // Entries are UUID strings, so the check and the removal compare against
                // target.getUniqueId().toString(). A missing key yields an empty list, which ends
                // at the not-blocked reply.
                List<String> blockedPlayers = section.getStringList("blocked_players");

                if (!blockedPlayers.contains(target.getUniqueId().toString())) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>That player is not blocked"));
                    return;
                }

                blockedPlayers.remove(target.getUniqueId().toString());
                // The edited list is written back under the same key before the store is saved.
                section.set("blocked_players", blockedPlayers);

                player.sendMessage(MiniMessageHelper.deserialize("%s has been unblocked", target.getName()));
                plugin.players().save();
            }
        });
    }
}
