/*
 * Sends a reply to whoever last exchanged a whisper with the player, found through the
 * latest_whisper UUID that WhisperCommand writes into both participants' sections. The target must
 * be online, not vanished and not the sender. The target must also not have blocked the sender,
 * and must not have privacy on unless the sender holds the bypass permission. The text is
 * tag-escaped, shown to both sides in gray italics, then echoed to every online player whose
 * section has social_spy_enabled. Unlike whispering, replying neither updates latest_whisper nor
 * saves anything.
 */
package gg.melravel.bookshelf.command.impl.essentials.vanilla.privacy;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.GreedyStringArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.configuration.file.YamlConfiguration;
import org.jetbrains.annotations.Nullable;

public class ReplyCommand extends CommandAPICommand {
    public ReplyCommand(BookshelfPlugin plugin) {
        super("reply");
        withAliases("r");
        withArguments(new GreedyStringArgument("msg"));
        executesPlayer((player, args)-> {
            if(args.get(0) instanceof String msg) {
                var section = plugin.players().getSection(player.getUniqueId());
                if (section == null) section = new YamlConfiguration();

                // The stored value is a UUID string; a player who has never whispered or been
                // whispered to has none.
                @Nullable String latestReply = section.getString("latest_whisper");
                if(latestReply == null) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>There is no one to reply to"));
                    return;
                }

                // Looking the player up by UUID gives null when the partner has gone offline, and
                // that case is reported just below.
                var target = plugin.getServer().getPlayer(UUID.fromString(latestReply));
                if(target == null) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>No player was found"));
                    return;
                }
                // A vanished partner gets the same message as an offline one, so the two cases
                // look identical to the sender.
                if(plugin.getVanishManager().isVanished(target)) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>No player was found"));
                    return;
                }

                if(target == player) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>You cannot reply to yourself"));
                    return;
                }
                var targetSection = plugin.players().getSection(target.getUniqueId());
                if(targetSection == null) targetSection = new YamlConfiguration();

                List<String> blockedPlayers = targetSection.getStringList("blocked_players");
                // The bypass permission lifts only the privacy flag, and a block always stops the
                // reply. Privacy applies only when the flag is stored and false, so a missing key
                // allows messages.
                if ((!player.hasPermission("lodestone.bookshelf.message_bypass") && targetSection.contains("can_receive_messages") && !targetSection.getBoolean("can_receive_messages")) || blockedPlayers.contains(player.getUniqueId().toString())) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>You cannot message that player"));
                    return;
                }

                // Escaping the tags keeps player text from being parsed as MiniMessage formatting
                // when it is inserted into the templates below.
                String escapedMsg = MiniMessage.miniMessage().escapeTags(msg);

                player.sendMessage(MiniMessageHelper.deserialize("<gray>You reply to %s: %s", target.getName(), escapedMsg).decoration(TextDecoration.ITALIC, true));
                target.sendMessage(MiniMessageHelper.deserialize("<gray>%s replies to you: %s", player.getName(), escapedMsg).decoration(TextDecoration.ITALIC, true));

                // Every online player is checked, sender and target included, so a participant
                // with spying on also gets the SS copy.
                plugin.getServer().getOnlinePlayers().forEach(p-> {
                    var spySection = plugin.players().getSection(p.getUniqueId());
                    if(spySection == null) spySection = new YamlConfiguration();

                    // A missing section or key defaults to false, so a player only sees other
                    // conversations after turning spying on.
                    if(!spySection.getBoolean("social_spy_enabled", false)) return;
                    p.sendMessage(MiniMessageHelper.deserialize("<gray>[SS: %s replies to %s: %s]", player.getName(), target.getName(), escapedMsg).decoration(TextDecoration.ITALIC, true));
                });
            }
        });
    }
}
