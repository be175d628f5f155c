/*
 * Un-mutes global chat through the plugin's chat manager. Unlike the toggle in the mute command,
 * it only ever un-mutes, and only players can run it.
 */
package gg.melravel.bookshelf.command.impl.moderation;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

public class UnmuteGlobalChatCommand extends CommandAPICommand {
    public UnmuteGlobalChatCommand(BookshelfPlugin plugin) {
        super("unmuteglobalchat");
        withAliases("unmutechat");
        withPermission("lodestone.bookshelf.commands.moderation.unmuteglobalchat");

        executesPlayer((player, args) -> {
            // Chat that is already un-muted is left alone, and the player gets a red notice.
            if (!plugin.getChatManager().isChatMuted()) {
                player.sendMessage(MiniMessageHelper.deserialize("<red>Global chat is already un-muted!"));
                return;
            }

            plugin.getChatManager().setChatMuted(false);
            player.sendMessage(MiniMessageHelper.deserialize("Global chat has been un-muted."));
        });
    }
}
