/*
 * Registers the nightvision command (alias nv), which grants or removes an endless night vision
 * effect that shows no particles. A player sender may give on/off and, with the other-player
 * permission, a target name. With no arguments, a player sender flips their own effect. A
 * non-player sender must name both a value and an online player, or it gets a player-only error.
 * Every outcome is reported to the sender as MiniMessage text.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class NightVisionCommand extends ToggleableCommand {

    public NightVisionCommand(BookshelfPlugin plugin) {
        super(plugin, "nightvision", "utility");

        this.withAliases("nv");
        this.withPermission("lodestone.bookshelf.commands.utility.nightvision");
        // Optional arguments are filled in order, so a player name can only follow a value. When
        // omitted they come back from args.get as null, which is why the executor tests each one
        // with instanceof.
        this.withOptionalArguments(new StringArgument("value")
                .replaceSuggestions(ArgumentSuggestions.strings(info -> new String[]{"on", "off"})));
        // The argument-level permission limits who may supply a target, and the suggestion lambda
        // collects the online player names when suggestions are requested.
        this.withOptionalArguments(new StringArgument("player")
                .withPermission("lodestone.bookshelf.commands.nightvision.other")
                .replaceSuggestions(ArgumentSuggestions.strings(info -> plugin.getServer().getOnlinePlayers()
                        .stream()
                        .map(Player::getName)
                        .toArray(String[]::new))));

        executes((sender, args) -> {
            if (sender instanceof Player player) {
                // A missing value fails this pattern match and falls through to the plain toggle
                // of the sender's own effect below.
                if (args.get(0) instanceof String value) {

                    // Any failed condition leaves the sender as the target: no permission, no
                    // name, or getPlayerExact returning null for a player who is not online, since
                    // instanceof is false for null. For example, a sender without the permission
                    // who types 'on Alex' still enables their own effect.
                    Player target = sender.hasPermission("lodestone.bookshelf.commands.nightvision.other")
                            && args.get(1) instanceof String name
                            && (Object) plugin.getServer().getPlayerExact(name) instanceof Player t
                            ? t : player;

                    // Lowercasing lets 'ON' and 'True' match. Anything else, such as 'yes',
                    // reaches the default branch and changes nothing.
                    switch (value.toLowerCase()) {
                        case "on", "true" -> {
                            // An existing effect is reported rather than replaced, and the message
                            // names the target only when it is someone other than the sender.
                            if (target.hasPotionEffect(PotionEffectType.NIGHT_VISION)) {
                                player.sendMessage(MiniMessageHelper.deserialize(
                                        target == player
                                                ? "<red>Night vision is already enabled."
                                                : String.format("<red>Night vision is already enabled for %s.", target.getName())));
                                return;
                            }
                            // A duration of Integer.MAX_VALUE ticks makes the effect last
                            // indefinitely. Amplifier 0 is level I, and the two false flags make
                            // it non-ambient and hide its particles.
                            target.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, Integer.MAX_VALUE, 0, false, false));

                            if (target == player) player.sendMessage(MiniMessageHelper.deserialize("Night vision enabled."));
                            else player.sendMessage(MiniMessageHelper.deserialize(String.format("Night vision enabled for %s.", target.getName())));
                        }

                        case "off", "false" -> {
                            // Removal only happens when the effect is present, so 'off' on a
                            // player without it sends an error instead of a success message.
                            if (!target.hasPotionEffect(PotionEffectType.NIGHT_VISION)) {
                                player.sendMessage(MiniMessageHelper.deserialize(
                                        target == player
                                                ? "<red>Night vision is already disabled."
                                                : String.format("<red>Night vision is already disabled for %s.", target.getName())));
                                return;
                            }

                            // This clears any night vision effect the target has, whether it came
                            // from this command or from elsewhere, such as a potion.
                            target.removePotionEffect(PotionEffectType.NIGHT_VISION);
                            if (target == player) player.sendMessage(MiniMessageHelper.deserialize("Night vision disabled."));
                            else player.sendMessage(MiniMessageHelper.deserialize(String.format("Night vision disabled for %s.", target.getName())));
                        }

                        default -> player.sendMessage(MiniMessageHelper.deserialize("<red>Invalid argument. Use 'on' or 'off'."));
                    }
                } else {
                    // Without a value, only the sender's own effect is toggled, because the player
                    // argument cannot be given without a value before it.
                    if (player.hasPotionEffect(PotionEffectType.NIGHT_VISION)) {
                        player.removePotionEffect(PotionEffectType.NIGHT_VISION);
                        player.sendMessage(MiniMessageHelper.deserialize("Night vision disabled."));
                        return;
                    }

                    player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, Integer.MAX_VALUE, 0, false, false));
                    player.sendMessage(MiniMessageHelper.deserialize("Night vision enabled."));
                }
            } else {
                // Non-player senders have no default target, so both the value and an online
                // player's name are required. A missing argument or an unknown name both end in
                // the player-only message below.
                if (args.get(0) instanceof String value
                        && args.get(1) instanceof String name
                        && (Object) plugin.getServer().getPlayerExact(name) instanceof Player target) {
                    switch (value.toLowerCase()) {
                        case "on", "true" -> {
                            if (target.hasPotionEffect(PotionEffectType.NIGHT_VISION)) {
                                sender.sendMessage(MiniMessageHelper.deserialize(
                                        String.format("<red>Night vision is already enabled for %s.", target.getName())));
                                return;
                            }
                            target.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, Integer.MAX_VALUE, 0, false, false));
                            // Unlike the player branch, the success replies here are coloured
                            // green.
                            sender.sendMessage(MiniMessageHelper.deserialize(String.format("<green>Night vision enabled for %s.", target.getName())));
                        }

                        case "off", "false" -> {
                            if (!target.hasPotionEffect(PotionEffectType.NIGHT_VISION)) {
                                sender.sendMessage(MiniMessageHelper.deserialize(String.format("<red>Night vision is already disabled for %s.", target.getName())));
                                return;
                            }

                            target.removePotionEffect(PotionEffectType.NIGHT_VISION);
                            sender.sendMessage(MiniMessageHelper.deserialize(String.format("<green>Night vision disabled for %s.", target.getName())));
                        }

                        default -> sender.sendMessage(MiniMessageHelper.deserialize("<red>Invalid argument. Use 'on' or 'off'."));
                    }
                } else {
                    sender.sendMessage(MiniMessageHelper.deserialize("<red>This command can only be run by a player."));
                }
            }
        });
    }
}
