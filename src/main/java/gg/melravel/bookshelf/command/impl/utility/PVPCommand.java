/*
 * Registers the pvp command (alias togglepvp), which switches a server-wide PVP flag held by the
 * plugin's game manager. An on/off value sets the flag explicitly and reports when it already has
 * that state, while no value flips it. Any sender type may run it, and replies are MiniMessage
 * text.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

public class PVPCommand extends ToggleableCommand {

    public PVPCommand(BookshelfPlugin plugin) {
        super(plugin, "pvp", "moderation");

        this.withPermission("lodestone.bookshelf.commands.moderation.pvp");
        this.withAliases("togglepvp");
        // The value is optional; when omitted, args.get(0) is null and the executor falls through
        // to the toggle branch.
        this.withOptionalArguments(new StringArgument("value")
                .replaceSuggestions(ArgumentSuggestions.strings(info -> new String[]{"on", "off"})));

        executes((sender, args) -> {
            if (args.get(0) instanceof String value) {
                // Matching is case-insensitive, so 'True' and 'ON' both enable, while an
                // unrecognised word such as 'yes' only produces the invalid-argument reply.
                switch (value.toLowerCase()) {
                    case "on", "true" -> {
                        // Reading the current flag first lets the command report a redundant
                        // request instead of silently setting the same value again.
                        if (plugin.getGameManager().isPVPEnabled()) {
                            sender.sendMessage(MiniMessageHelper.deserialize("<red>PVP is already enabled!"));
                            return;
                        }
                        plugin.getGameManager().setPVPEnabled(true);
                        sender.sendMessage(MiniMessageHelper.deserialize("PVP is now enabled!"));
                    }

                    case "off", "false" -> {
                        if (!plugin.getGameManager().isPVPEnabled()) {
                            sender.sendMessage(MiniMessageHelper.deserialize("<red>PVP is already disabled!"));
                            return;
                        }
                        plugin.getGameManager().setPVPEnabled(false);
                        sender.sendMessage(MiniMessageHelper.deserialize("PVP is now disabled!"));
                    }

                    default -> sender.sendMessage(MiniMessageHelper.deserialize("<red>Invalid argument! Use 'on' or 'off'"));
                }
            } else {
                // Toggle: the new state is always the opposite of the one read here. For example,
                // an enabled flag becomes disabled, and the return skips the enabling lines below.
                if (plugin.getGameManager().isPVPEnabled()) {
                    plugin.getGameManager().setPVPEnabled(false);
                    sender.sendMessage(MiniMessageHelper.deserialize("PVP is now disabled!"));
                    return;
                }

                plugin.getGameManager().setPVPEnabled(true);
                sender.sendMessage(MiniMessageHelper.deserialize("PVP is now enabled!"));
            }
        });
    }
}
