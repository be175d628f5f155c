/*
 * Toggles the global chat mute held by the plugin's chat manager. A muted chat is un-muted, an
 * un-muted chat is muted, and the sender is told the new state. Any sender with the permission can
 * run it, console included.
 */
package gg.melravel.bookshelf.command.impl.moderation;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

public class MuteGlobalChatCommand extends CommandAPICommand {
    public MuteGlobalChatCommand(BookshelfPlugin plugin) {
        super("muteglobalchat");
        withAliases("mutechat");
        withPermission("lodestone.bookshelf.commands.moderation.muteglobalchat");

        executes((sender, args) -> {
           if (plugin.getChatManager().isChatMuted()) {
               plugin.getChatManager().setChatMuted(false);
               sender.sendMessage(MiniMessageHelper.deserialize("Global chat has been un-muted."));
               // The return keeps the muting step below from running right after un-muting.
               return;
           }

           plugin.getChatManager().setChatMuted(true);
            sender.sendMessage(MiniMessageHelper.deserialize("Global chat has been muted."));
        });
    }
}
