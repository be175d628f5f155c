/*
 * Registers the privacy command, which toggles whether the caller accepts private messages. The
 * single string argument is matched case-insensitively against on and off. The current flag is
 * read from player storage and is only written when it differs, so repeating a setting just
 * reports it. Reply handling reads the same flag for the recipient before delivering.
 */
package gg.melravel.bookshelf.command.impl.privacy;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.storage.player.PlayerDataStorage;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

public class PrivacyCommand extends CommandAPICommand {

    public PrivacyCommand(BookshelfPlugin plugin, PlayerDataStorage playerDataStorage) {
        super("privacy");

        withArguments(
                new StringArgument("value")
                        .replaceSuggestions(ArgumentSuggestions.strings(i -> new String[]{"on", "off"}))
        );

        executesPlayer((player, args) -> {
            if (args.get(0) instanceof String value) {
                // Privacy "on" means the player does not receive private messages
                playerDataStorage.canReceiveMessages(player.getUniqueId()).thenAccept(current -> {
                    if (value.equalsIgnoreCase("on")) {
                        // current is the receive flag, so false already means privacy is on; for
                        // example, on with current false only prints the notice.
                        if (!current) {
                            player.sendMessage(MiniMessageHelper.deserialize("<red>Your privacy setting is already on"));
                            return;
                        }

                        playerDataStorage.setCanReceiveMessages(player.getUniqueId(), false);
                        player.sendMessage(MiniMessageHelper.deserialize("You will no longer receive private messages"));
                    } else if (value.equalsIgnoreCase("off")) {
                        if (current) {
                            player.sendMessage(MiniMessageHelper.deserialize("<red>Your privacy setting is already off"));
                            return;
                        }

                        playerDataStorage.setCanReceiveMessages(player.getUniqueId(), true);
                        player.sendMessage(MiniMessageHelper.deserialize("You can now receive private messages"));
                    } else {
                        player.sendMessage(MiniMessageHelper.deserialize("<red>Invalid Option! Use \"on\" or \"off\""));
                    }
                });
            }
        });
    }
}
