/*
 * Toggles whether a player accepts private messages by writing the can_receive_messages flag in
 * their stored section: "on" sets it to false and "off" sets it to true. The argument is a free
 * string with on/off suggestions and is matched case-insensitively, so any other word only gets an
 * error. Each branch refuses a change that would do nothing, stores the section under the player's
 * UUID and saves. WhisperCommand and ReplyCommand read the flag from the recipient's section, and
 * skip it for senders who hold the bypass permission.
 */
package gg.melravel.bookshelf.command.impl.essentials.vanilla.privacy;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.configuration.file.YamlConfiguration;

public class PrivacyCommand extends CommandAPICommand {
    public PrivacyCommand(BookshelfPlugin plugin) {
        super("privacy");
        withArguments(new StringArgument("value").replaceSuggestions(ArgumentSuggestions.strings(info-> new String[]{"on", "off"})));
        executesPlayer((player, args) -> {
            if(args.get(0) instanceof String value) {
                var section = plugin.players().getSection(player.getUniqueId());
                if (section == null) section = new YamlConfiguration();

                if(value.equalsIgnoreCase("on")) {
                    // A missing key does not count as private, so the first "on" always writes
                    // false; only a stored false is reported as already on.
                    if (section.contains("can_receive_messages") && !section.getBoolean("can_receive_messages")) {
                        player.sendMessage(MiniMessageHelper.deserialize("<red>Your privacy setting is already on"));
                        return;
                    }
                    section.set("can_receive_messages", false);
                    player.sendMessage(MiniMessageHelper.deserialize("You will no longer receive private messages"));
                    // The section is stored under the player's UUID before saving, so a freshly
                    // created section is part of what gets saved.
                    plugin.players().set(player.getUniqueId(), section);
                    plugin.players().save();
                }else if(value.equalsIgnoreCase("off")) {
                    // A missing key is not treated as already off either, so "off" on a fresh
                    // player writes true and confirms it, even though a missing key already lets
                    // messages through.
                    if (section.contains("can_receive_messages") && section.getBoolean("can_receive_messages")) {
                        player.sendMessage(MiniMessageHelper.deserialize("<red>Your privacy setting is already off"));
                        return;
                    }
                    section.set("can_receive_messages", true);
                    player.sendMessage(MiniMessageHelper.deserialize("You can now receive private messages"));
                    plugin.players().set(player.getUniqueId(), section);
                    plugin.players().save();
                }else{
                    player.sendMessage(MiniMessageHelper.deserialize("<red>Invalid Option! Use \"on\" or \"off\""));
                }
            }
        });
    }
}
