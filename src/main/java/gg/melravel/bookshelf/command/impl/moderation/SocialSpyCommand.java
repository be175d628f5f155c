/*
 * Turns social spy on or off for the player running the command, with the state kept in
 * PlayerDataStorage under the player's UUID. The stored value is read asynchronously, and both the
 * change and the reply happen in the callback once the value arrives. An optional "on"/"off"
 * argument sets the state explicitly; without it the current state is flipped.
 */
package gg.melravel.bookshelf.command.impl.moderation;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.storage.player.PlayerDataStorage;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.entity.Player;

public class SocialSpyCommand extends CommandAPICommand {

    /**
     * Per-player settings storage, passed in separately from the plugin.
     */
    private final PlayerDataStorage playerDataStorage;
    public SocialSpyCommand(BookshelfPlugin plugin, PlayerDataStorage playerDataStorage) {
        super("socialspy");
        this.playerDataStorage = playerDataStorage;

        withPermission("lodestone.bookshelf.commands.moderation.socialspy");
        withAliases("ss");
        withOptionalArguments(
                new StringArgument("value")
                        .replaceSuggestions(ArgumentSuggestions.strings(info -> new String[]{"on","off"}))
        );

        executes((sender, args) -> {
            // Non-player senders such as the console are refused, since the setting is keyed by a
            // player's UUID.
            if (!(sender instanceof Player player)) {
                sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
                return;
            }

            if (args.get(0) instanceof String value) {
                playerDataStorage.isSocialSpyEnabled(player.getUniqueId()).thenAccept((current) -> {
                    // The value is lower-cased first, so "ON", "On" and "true" all mean on.
                    // Anything outside on, true, off and false gets the invalid-option reply.
                    switch (value.toLowerCase()) {
                        case "on", "true" -> {
                            // Asking for the state the player already has changes nothing and only
                            // sends a red notice.
                            if (current) {
                                player.sendMessage(MiniMessageHelper.deserialize("<red>Your social spy is already on"));
                                return;
                            }

                            playerDataStorage.setSocialSpyEnabled(player.getUniqueId(), true);
                            player.sendMessage(MiniMessageHelper.deserialize("You will now view incoming private messages from players"));
                        }
                        case "off", "false" -> {
                            if (!current) {
                                player.sendMessage(MiniMessageHelper.deserialize("<red>Your social spy is already off"));
                                return;
                            }

                            playerDataStorage.setSocialSpyEnabled(player.getUniqueId(), false);
                            player.sendMessage(MiniMessageHelper.deserialize("You will no longer view incoming private messages from players"));
                        }
                        default -> player.sendMessage(MiniMessageHelper.deserialize("<red>Invalid Option! Use \"on\" or \"off\""));
                    }
                });
            } else {
                // With no argument the stored value is read, and the flip happens inside the
                // callback.
                playerDataStorage.isSocialSpyEnabled(player.getUniqueId()).thenAccept((current) -> {
                    // This flips the stored state; e.g. a current value of false writes true and
                    // sends the "will now view" reply.
                    playerDataStorage.setSocialSpyEnabled(player.getUniqueId(), !current);

                    if (!current) {
                        player.sendMessage(MiniMessageHelper.deserialize("You will now view incoming private messages from players"));
                    } else {
                        player.sendMessage(MiniMessageHelper.deserialize("You will no longer view incoming private messages from players"));
                    }
                });
            }
        });
    }
}
