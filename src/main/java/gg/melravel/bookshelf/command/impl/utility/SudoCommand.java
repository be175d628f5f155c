/*
 * Makes each selected player run a given command and tells the sender after each one. Players who
 * are not operators are made operators just for that run, and a finally block removes the status
 * again, so players already opped keep it and the rest lose it even if the command throws.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.CommandArgument;
import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;
import dev.jorel.commandapi.bookshelf.wrappers.CommandResult;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SudoCommand extends ToggleableCommand {
    private final BookshelfPlugin plugin;

    public SudoCommand(BookshelfPlugin plugin) {
        super(plugin, "sudo", "utility");
        this.withPermission("lodestone.bookshelf.commands.utility.sudo");

        this.withArguments(
                new EntitySelectorArgument.ManyPlayers("targets")
        );

        this.withArguments(
                new CommandArgument("command")
        );

        this.executes(this::executeCommand);
        this.plugin = plugin;
    }

    public void executeCommand(CommandSender sender, CommandArguments args) {
        // The selector list is read by name; an empty selection stops the command with an error.
        var targets = (List<Player>) args.get("targets");

        if (targets == null || targets.size() == 0) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>No targets found"));
            return;
        }

        // The command sits at argument index 1 and must be a CommandResult; anything else does
        // nothing and sends no message.
        if (args.get(1) instanceof CommandResult cmd) {
            for (Player target : targets) {
                boolean originallyOpped = target.isOp();

                // Grant op only for the duration of the command
                if (!originallyOpped) target.setOp(true);
                try {
                    // If execute throws, the remaining targets are skipped and no success message
                    // is sent for this one.
                    cmd.execute(target);
                } finally {
                    if (!originallyOpped) target.setOp(false);
                }

                // The success message is sent once per target, whatever the command itself did.
                sender.sendMessage(MiniMessageHelper.deserialize("Successfully executed command as %s", target.getName()));
            }
        }
    }
}
