/*
 * Handles a private-message command with several aliases. The target name is resolved to a UUID
 * and, if the player is on this server, to a Player. The command then runs a mute lookup, self and
 * visibility checks, and the target's receive setting and block list before sendMessage delivers.
 * Storage lookups return futures, so each later check runs inside the previous callback, and
 * delivery happens only at the end of that chain. sendMessage delivers locally with social spy,
 * hands the message to the network manager when the target is online on another server, or reports
 * that no player was found.
 */
package gg.melravel.bookshelf.command.impl.privacy;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.GreedyStringArgument;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.storage.infraction.PlayerInfractionStorage;
import gg.melravel.bookshelf.storage.player.PlayerDataStorage;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.PlayerLookupHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class WhisperCommand extends CommandAPICommand {

    public WhisperCommand(BookshelfPlugin plugin, PlayerDataStorage playerDataStorage, PlayerInfractionStorage infractionStorage) {
        super("whisper");

        withAliases("msg", "w", "tell", "pm");
        withArguments(
                new StringArgument("target")
                        .replaceSuggestions(ArgumentSuggestions.strings(info -> PlayerLookupHelper.getOnlinePlayerNames().toArray(new String[0]))),
                new GreedyStringArgument("msg")
        );

        executesPlayer((player, args) -> {
            String targetName = args.get(0) instanceof String s ? s : null;
            if (targetName == null || targetName.isEmpty()) {
                player.sendMessage(MiniMessageHelper.deserialize("<red>You must specify a player name!"));
                return;
            }

            // A null UUID means the name could not be resolved at all, and the command stops here
            // before any storage call.
            UUID targetUUID = PlayerLookupHelper.resolvePlayerUUID(targetName);
            if (targetUUID == null) {
                player.sendMessage(MiniMessageHelper.deserialize("<red>No player was found"));
                return;
            }

            // Null when the player is not on this server. The later checks skip a null target, and
            // sendMessage then tries network delivery.
            Player target = Bukkit.getPlayer(targetUUID);
            String msg = args.get(1) instanceof String s ? s : null;

            if (msg == null || msg.isEmpty()) {
                player.sendMessage(MiniMessageHelper.deserialize("<red>You must specify a message!"));
                return;
            }

            // Mute check. The rest runs once the lookup completes, so this thread does not wait
            // for storage.
            infractionStorage.getActiveInfraction(player.getUniqueId(), PlayerInfractionStorage.InfractionType.MUTE).thenAccept(mute -> {
                // A mute blocks whispers only when should-mute-social is set.
                if (plugin.infractions().getBoolean("should-mute-social") && mute != null) {
                    // The warning is shown at most once per 10000 ms cooldown window. While the
                    // cooldown runs, a muted sender's whisper is dropped without any reply.
                    if (plugin.getCooldownManager().hasCooldown(player, "MUTED_WARNING_COOLDOWN"))
                        return;

                    String reason = mute.reason() != null ? mute.reason() : "Muted";
                    // An expiresAt of -1 marks a permanent mute. Otherwise the remaining time is
                    // expiry minus now in milliseconds, so an expiry 90000 ms away gives
                    // getTimeString(90000).
                    String duration = mute.expiresAt() == -1 ? "Never" : StringHelper.getTimeString(mute.expiresAt() - System.currentTimeMillis());

                    player.sendMessage(Component.empty());
                    player.sendMessage(MiniMessageHelper.deserialize("  <red><bold>YOU ARE MUTED"));
                    player.sendMessage(MiniMessageHelper.deserialize("  <red>Reason: <gray>" + reason));
                    player.sendMessage(MiniMessageHelper.deserialize("  <red>Expires In: <gray>" + duration));
                    player.sendMessage(Component.empty());

                    plugin.getCooldownManager().setCooldown(player, "MUTED_WARNING_COOLDOWN", 10000L);
                    return;
                }

                // Compared by reference against the Player returned by Bukkit.getPlayer, so only a
                // target on this server can match.
                if (target != null && target == player) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>You cannot message yourself"));
                    return;
                }

                // Check if can see target
                if (target != null && !player.hasPermission("lodestone.bookshelf.vanish.bypass") &&
                        (!player.canSee(target) || plugin.getVanishManager().isVanished(target))) {
                    // Gives the same text as an unknown name, so the sender cannot tell a hidden
                    // or vanished target from one that does not exist.
                    player.sendMessage(MiniMessageHelper.deserialize("<red>No player was found"));
                    return;
                }

                // Check if target can receive messages
                if (target != null && !player.hasPermission("lodestone.bookshelf.vanish.bypass")) {
                    // Holders of the vanish bypass permission skip both this receive setting and
                    // the block list, going straight to delivery in the else branch.
                    playerDataStorage.canReceiveMessages(target.getUniqueId()).thenAccept(canReceive -> {
                        if (!canReceive) {
                            player.sendMessage(MiniMessageHelper.deserialize("<red>You cannot message that player"));
                            return;
                        }

                        // Check if player is blocked
                        playerDataStorage.getBlockedPlayers(target.getUniqueId()).thenAccept(blockedPlayers -> {
                            // The list belongs to the target, so this asks whether the target has
                            // blocked the sender.
                            if (blockedPlayers.contains(player.getUniqueId())) {
                                player.sendMessage(MiniMessageHelper.deserialize("<red>You cannot message that player"));
                                return;
                            }

                            // Runs on whichever thread completes the block-list future, two
                            // callbacks below the mute lookup.
                            sendMessage(player, target, targetName, targetUUID, msg, plugin, playerDataStorage);
                        });
                    });
                } else {
                    // Also reached for a null target, so a name that is not online here still gets
                    // a local-or-network delivery attempt.
                    sendMessage(player, target, targetName, targetUUID, msg, plugin, playerDataStorage);
                }
            }).exceptionally(e -> {
                // Covers a failed mute lookup or an exception thrown inside the mute callback
                // above; the sender gets a generic reply and the cause goes to the log.
                player.sendMessage(MiniMessageHelper.deserialize("<red>Failed to send the message!"));
                plugin.getLogger().severe("Failed to send the message: " + e.getMessage());
                return null;
            });
        });
    }

    /**
     * Performs no checks of its own; the mute, visibility and block checks all run in the caller
     * first.
     */
    private void sendMessage(Player player, Player target, String targetName, UUID targetUUID, String msg,
                            BookshelfPlugin plugin, PlayerDataStorage playerDataStorage) {
        if (target != null && target.isOnline()) {
            // Local delivery
            player.sendMessage(MiniMessageHelper.deserialize("<gray>You whisper to %s: ", target.getName())
                    .append(Component.text(msg, NamedTextColor.GRAY))
                    .decoration(TextDecoration.ITALIC, true));
            // The message is appended as a plain text component, not parsed, so markup typed by
            // the sender shows literally; only the prefix goes through MiniMessage.
            target.sendMessage(MiniMessageHelper.deserialize("<gray>%s whispers to you: ", player.getName())
                    .append(Component.text(msg, NamedTextColor.GRAY))
                    .decoration(TextDecoration.ITALIC, true));
            // Recorded in both directions, so each side's latest whisper partner is the other.
            playerDataStorage.setLatestWhisper(player.getUniqueId(), target.getUniqueId());
            playerDataStorage.setLatestWhisper(target.getUniqueId(), player.getUniqueId());

            // Social spy
            plugin.getServer().getOnlinePlayers().forEach(onlinePlayer -> {
                // One storage lookup per online player; the spy line is sent only if the stored
                // flag is on and the player also holds the socialspy permission.
                playerDataStorage.isSocialSpyEnabled(onlinePlayer.getUniqueId()).thenAccept(isEnabled -> {
                    if (isEnabled && onlinePlayer.hasPermission("lodestone.bookshelf.socialspy")) {
                        onlinePlayer.sendMessage(MiniMessageHelper.deserialize("<gray>[SS: %s whispers to %s: ",
                                player.getName(), target.getName())
                                .append(Component.text(msg + "]", NamedTextColor.GRAY))
                                .decoration(TextDecoration.ITALIC, true));
                    }
                });
            });

            // Network social spy
            if (plugin.getNetworkManager() != null) {
                // Published for local deliveries too, so spy listeners elsewhere on the network
                // see messages that stayed on this server.
                plugin.getNetworkManager().publishSocialSpy(player.getName(), target.getName(), msg, "whisper");
            }
        } else if (plugin.getNetworkManager() != null && plugin.getNetworkManager().isPlayerOnlineAnyServer(targetUUID)) {
            // Network delivery
            playerDataStorage.setLatestWhisper(player.getUniqueId(), targetUUID);
            playerDataStorage.setLatestWhisper(targetUUID, player.getUniqueId());
            // targetName is the name as the sender typed it, not a name taken from a Player
            // object.
            plugin.getNetworkManager().publishPrivateMessage(player.getName(), targetName, msg, "whisper");
            plugin.getNetworkManager().publishSocialSpy(player.getName(), targetName, msg, "whisper");

            // The sender's echo follows right after publishing; no confirmation of receipt is
            // awaited.
            player.sendMessage(MiniMessageHelper.deserialize("<gray>You whisper to %s: ", targetName)
                    .append(Component.text(msg, NamedTextColor.GRAY))
                    .decoration(TextDecoration.ITALIC, true));
        } else {
            player.sendMessage(MiniMessageHelper.deserialize("<red>No player was found"));
        }
    }
}
