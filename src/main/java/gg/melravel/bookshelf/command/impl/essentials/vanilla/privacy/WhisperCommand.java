/*
 * Sends a private message to a named online player and records each side as the other's reply
 * partner. Messages to oneself and to vanished targets are refused. The target's section is then
 * checked for a block on the sender and, unless the sender holds the bypass permission, for a
 * stored false can_receive_messages flag. On success latest_whisper is set in both sections and
 * saved, the escaped text is shown to both players, and it is copied to every online player with
 * social_spy_enabled. ReplyCommand reads latest_whisper later to find who to answer.
 */
package gg.melravel.bookshelf.command.impl.essentials.vanilla.privacy;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.bookshelf.arguments.GreedyStringArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.List;

import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class WhisperCommand extends CommandAPICommand {

    public WhisperCommand(BookshelfPlugin plugin) {
        super("whisper");
        withAliases("msg", "w", "tell", "pm");
        // Arguments are read by position: index 0 is the target player and index 1 is the rest of
        // the line as the message.
        withArguments(new EntitySelectorArgument.OnePlayer("target").replaceSuggestions(ArgumentSuggestions.strings(info-> plugin.getServer().getOnlinePlayers().stream().map(Player::getName).toArray(String[]::new))));
        withArguments(new GreedyStringArgument("msg"));
        executesPlayer((player, args)-> {
            if(args.get(0) instanceof Player target) {
                if(args.get(1) instanceof String msg) {
                    if(target == player) {
                        player.sendMessage(MiniMessageHelper.deserialize("<red>You cannot message yourself"));
                        return;
                    }
                    if(plugin.getVanishManager().isVanished(target)) {
                        player.sendMessage(MiniMessageHelper.deserialize("<red>No player was found"));
                        return;
                    }

                    var section = plugin.players().getSection(target.getUniqueId());
                    if(section == null) section = new YamlConfiguration();

                    List<String> blockedPlayers = section.getStringList("blocked_players");

                    // This is the same rule as in ReplyCommand: the bypass skips the privacy flag
                    // but never a block, and a missing flag allows the message.
                    if ((!player.hasPermission("lodestone.bookshelf.message_bypass") && section.contains("can_receive_messages") && !section.getBoolean("can_receive_messages")) || blockedPlayers.contains(player.getUniqueId().toString())) {
                        player.sendMessage(MiniMessageHelper.deserialize("<red>You cannot message that player"));
                        return;
                    }

                    // The recipient's latest_whisper now points at the sender, so their reply
                    // answers this message.
                    section.set("latest_whisper", player.getUniqueId().toString());
                    // The recipient's section is stored here and the sender's after it, and the
                    // single save below comes after both.
                    plugin.players().set(target.getUniqueId(), section);

                    // Escaping the tags stops the message from applying MiniMessage formatting
                    // when it is put into the templates.
                    String escapedMsg = MiniMessage.miniMessage().escapeTags(msg);

                    player.sendMessage(MiniMessageHelper.deserialize("<gray>You whisper to %s: %s", target.getName(), escapedMsg).decoration(TextDecoration.ITALIC, true));
                    target.sendMessage(MiniMessageHelper.deserialize("<gray>%s whispers to you: %s", player.getName(), escapedMsg).decoration(TextDecoration.ITALIC, true));

                    var senderSection = plugin.players().getSection(player.getUniqueId());
                    if(senderSection == null) senderSection = new YamlConfiguration();

                    // The sender also points at the recipient, so either side can continue the
                    // conversation with reply.
                    senderSection.set("latest_whisper", target.getUniqueId().toString());
                    plugin.players().set(player.getUniqueId(), senderSection);
                    plugin.players().save();

                    // Spies are looked up after saving, and the two participants are included if
                    // they have spying on.
                    plugin.getServer().getOnlinePlayers().forEach(p-> {
                        var spySection = plugin.players().getSection(p.getUniqueId());
                        if(spySection == null) spySection = new YamlConfiguration();

                        if(!spySection.getBoolean("social_spy_enabled", false)) return;
                        p.sendMessage(MiniMessageHelper.deserialize("<gray>[SS: %s whispers to %s: %s]", player.getName(), target.getName(), escapedMsg).decoration(TextDecoration.ITALIC, true));
                    });
                }
            }
        });
    }
}
