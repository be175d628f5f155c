/*
 * Registers a player-only "privacy" command that turns the can_receive_messages flag in the
 * sender's stored player section on or off, then saves the player store. The sender's section is
 * looked up by UUID, and a fresh YAML section is used when none exists. A request for the state
 * already stored is refused with a red message, and nothing is written.
 */
package gg.melravel.bookshelf.command.impl.lodestone.privacy;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class PrivacyCommand extends CommandAPICommand {
    public PrivacyCommand(BookshelfPlugin plugin) {
        super("privacy");

        // Suggestions offer only "on" and "off", but any other typed string still reaches the
        // handler and falls through to the invalid-option branch.
        withArguments(new StringArgument("value").replaceSuggestions(ArgumentSuggestions.strings(info -> new String[]{"on", "off"})));
        executesPlayer((player, args) -> {
            if (args.get(0) instanceof String value) {
                ConfigurationSection section = plugin.players().getSection(player.getUniqueId());
                if (section == null) {
                    section = new YamlConfiguration();
                }
                // Privacy "on" means the player can no longer receive private messages
                if (value.equalsIgnoreCase("on")) {
                    // A missing key does not count as privacy already on, so a player with no
                    // stored flag can turn it on; only an explicit false counts as a repeat.
                    if (section.contains("can_receive_messages") && !section.getBoolean("can_receive_messages")) {
                        player.sendMessage(MiniMessageHelper.deserialize("<red>Your privacy setting is already on"));
                        return;
                    }

                    section.set("can_receive_messages", false);
                    player.sendMessage(MiniMessageHelper.deserialize("You will no longer receive private messages"));
                    // The section is stored back under the player's UUID before saving, which
                    // matters when it was freshly created above and the store does not hold it
                    // yet.
                    plugin.players().set(player.getUniqueId(), section);
                    plugin.players().save();
                } else if (value.equalsIgnoreCase("off")) {
                    // Likewise, a missing key lets "off" write true explicitly instead of
                    // reporting that privacy is already off.
                    if (section.contains("can_receive_messages") && section.getBoolean("can_receive_messages")) {
                        player.sendMessage(MiniMessageHelper.deserialize("<red>Your privacy setting is already off"));
                        return;
                    }

                    section.set("can_receive_messages", true);
                    player.sendMessage(MiniMessageHelper.deserialize("You can now receive private messages"));
                    plugin.players().set(player.getUniqueId(), section);
                    plugin.players().save();
                } else {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>Invalid Option! Use \"on\" or \"off\""));
                }
            }
        });
    }
}
