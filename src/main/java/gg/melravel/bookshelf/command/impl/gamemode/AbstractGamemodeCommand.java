/*
 * Switches players between game modes using a text mode argument and reports each change.
 * executeCommand reads the mode and the optional targets, and uses the sender as the target when
 * no targets are given. It hands each player to setGamemode, which maps the text to a GameMode and
 * sends confirmations. The s flag hides only the message to the affected player.
 */
package gg.melravel.bookshelf.command.impl.gamemode;

import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;
import gg.melravel.bookshelfcmd.argument.FlagArgument;

import java.util.Collection;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public abstract class AbstractGamemodeCommand extends ToggleableCommand {

	public AbstractGamemodeCommand(BookshelfPlugin plugin, String name) {
		super(plugin, name, "gamemode");
	}

	public void executeCommand(CommandSender sender, CommandArguments args) {
		// Index 0 is the first registered argument, the mode text. An empty string is rejected
		// here, while unknown words are left for setGamemode to reject.
		String gameMode = (String) args.get(0);
		if (gameMode == null || gameMode.length() == 0) {
			sender.sendMessage(Component.text("Please supply a valid game mode.").color(NamedTextColor.RED));
			return;
		}
		@SuppressWarnings("unchecked")
		Collection<Player> players = (Collection<Player>) args.get("targets");
		// A null value means no selector was typed, so the sender acts on themselves. An empty
		// collection is reported as having no matches.
		if (players == null) {
			if (sender instanceof Player player) {
				setGamemode(player, player, gameMode.toLowerCase(), FlagArgument.hasFlags(args.getByClass("flags", String.class), "s"));
			} else {
				sender.sendMessage(MiniMessageHelper.deserialize("<red>A player is required to run this command here"));
			}
		} else {
			if (players.size() > 0) {
				// Lowercasing lets inputs such as GMC or Creative match the lowercase switch keys.
				players.forEach(p -> setGamemode(sender,  p, gameMode.toLowerCase(), FlagArgument.hasFlags(args.getByClass("flags", String.class), "s")));
			} else {
				sender.sendMessage(MiniMessageHelper.deserialize("<red>There are no matching selectors"));
			}
		}
	}

	protected void setGamemode(CommandSender executor, Player target, String gameMode, boolean isSilent) {
		// Each mode accepts its name, its number and a short form. The Gm subclasses pass their
		// own name, such as gmc, straight through. Any other text leaves the player unchanged.
		switch (gameMode) {
			case "creative":
			case "1":
			case "gmc":
				target.setGameMode(GameMode.CREATIVE);
				break;
			case "survival":
			case "0":
			case "gms":
				target.setGameMode(GameMode.SURVIVAL);
				break;
			case "spectator":
			case "3":
			case "gmsp":
				target.setGameMode(GameMode.SPECTATOR);
				break;
			case "adventure":
			case "2":
			case "gma":
				target.setGameMode(GameMode.ADVENTURE);
				break;
			default:
				executor.sendMessage(MiniMessageHelper.deserialize("<red>Please supply a valid gamemode!"));
				return;
		}
		// This is a reference comparison. A selector that includes the executor gives them the
		// self message, which the s flag can hide.
		if (target != executor) {
			executor.sendMessage(Component.text(String.format("Set %s's game mode to %s Mode", target.getName(), StringHelper.titleCase(target.getGameMode().name(), true))));
			if (!isSilent) target.sendMessage(Component.text(String.format("Your game mode has been updated to %s Mode", StringHelper.titleCase(target.getGameMode().name(), true))));
		} else {
			if (!isSilent) executor.sendMessage(Component.text(String.format("Set own game mode to %s Mode", StringHelper.titleCase(target.getGameMode().name(), true))));
		}
	}
}
