/*
 * Lets a player add another online player's UUID to the blocked_players list in their own stored
 * section of plugin.players(). The target is picked by a one-player selector whose suggestions are
 * drawn from online names. Self-targets and vanished targets are refused before any data is read.
 * The list is then read, checked for the UUID, appended to, written back to the section, stored
 * under the blocker's UUID and saved. WhisperCommand and ReplyCommand read this list from the
 * recipient's section to refuse messages from blocked senders.
 */
package gg.melravel.bookshelf.command.impl.essentials.vanilla.privacy;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class BlockCommand extends CommandAPICommand {
    public BlockCommand(BookshelfPlugin plugin) {
        super("block");
        // Suggestions list every online name, vanished players included, so the vanish check below
        // is what turns them away, using the same message as for an unknown player.
        withArguments(new EntitySelectorArgument.OnePlayer("target").replaceSuggestions(ArgumentSuggestions.strings(info-> plugin.getServer().getOnlinePlayers().stream().map(Player::getName).toArray(String[]::new))));
        executesPlayer((player, args)-> {
            if(args.get(0) instanceof Player target) {
                if(target == player) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>You cannot block yourself"));
                    return;
                }
                if(plugin.getVanishManager().isVanished(target)) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>No player was found"));
                    return;
                }
                var section = plugin.players().getSection(player.getUniqueId());
                // A player with no stored section gets a fresh empty configuration, so the list
                // below starts empty instead of failing on null.
                if(section == null) section = new YamlConfiguration();
                List<String> blockedPlayers = section.getStringList("blocked_players");
                // Entries are UUID strings, so a block still applies after a name change; a
                // duplicate is refused instead of being added twice.
                if(blockedPlayers.contains(target.getUniqueId().toString())) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>You've already blocked that player"));
                    return;
                }
                blockedPlayers.add(target.getUniqueId().toString());
                section.set("blocked_players", blockedPlayers);
                // The section is stored under the player's UUID so that a section freshly created
                // above is kept in the store.
                plugin.players().set(player.getUniqueId(), section);
                player.sendMessage(MiniMessageHelper.deserialize("%s <reset>has been blocked", target.getName()));
                plugin.players().save();
            }
        });
    }
}
