/*
 * Registers the reply command (alias r), which sends a private message to the caller's latest
 * whisper partner. Control runs through chained storage futures: first the active mute, then the
 * stored partner, then, unless the caller has the chat bypass permission, the partner's receive
 * flag and block list. sendReply delivers locally when the partner is on this server, or through
 * the network manager when they are online elsewhere. In the local case it also records each
 * player as the other's partner, so either can reply again.
 */
package gg.melravel.bookshelf.command.impl.privacy;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.GreedyStringArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.event.PlayerMessageEvent;
import gg.melravel.bookshelf.storage.infraction.PlayerInfractionStorage;
import gg.melravel.bookshelf.storage.player.PlayerDataStorage;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class ReplyCommand extends CommandAPICommand {
    private final PlayerDataStorage playerDataStorage;

    public ReplyCommand(BookshelfPlugin plugin, PlayerDataStorage playerDataStorage, PlayerInfractionStorage infractionStorage) {
        super("reply");

        this.playerDataStorage = playerDataStorage;

        withAliases("r");

        withArguments(
                new GreedyStringArgument("msg")
        );

        executesPlayer((player, args) -> {
            if (args.get(0) instanceof String msg) {
                // The rest runs once the lookup completes, so this thread does not wait for
                // storage. The mute is fetched even when should-mute-social is off.
                infractionStorage.getActiveInfraction(player.getUniqueId(), PlayerInfractionStorage.InfractionType.MUTE).thenAccept(mute -> {
                    // A mute only stops replies when should-mute-social is enabled in the
                    // infractions config; a null mute means there is no active mute.
                    if (plugin.infractions().getBoolean("should-mute-social") && mute != null) {
                        if (plugin.getCooldownManager().hasCooldown(player, "MUTED_WARNING_COOLDOWN")) {
                            return;
                        }

                        String reason = mute.reason() != null ? mute.reason() : "Muted";
                        // An expiresAt of -1 marks a permanent mute; otherwise the remaining time
                        // is expiry minus now, so an expiry 90000 ms ahead formats 90000 ms.
                        String duration = mute.expiresAt() == -1 ? "Never" : StringHelper.getTimeString(mute.expiresAt() - System.currentTimeMillis());

                        player.sendMessage(Component.empty());
                        player.sendMessage(MiniMessageHelper.deserialize("  <red><bold>YOU ARE MUTED"));
                        player.sendMessage(MiniMessageHelper.deserialize("  <red>Reason: <gray>" + reason));
                        player.sendMessage(MiniMessageHelper.deserialize("  <red>Expires In: <gray>" + duration));
                        player.sendMessage(Component.empty());
                        // The notice is shown at most once per 10000 ms, that is 10 seconds;
                        // replies tried within that window are dropped silently.
                        plugin.getCooldownManager().setCooldown(player, "MUTED_WARNING_COOLDOWN", 10000L);
                        return;
                    }

                    playerDataStorage.getLatestWhisper(player.getUniqueId()).thenAccept(latestReply -> {
                        if (latestReply == null) {
                            player.sendMessage(MiniMessageHelper.deserialize("<red>There is no one to reply to"));
                            return;
                        }

                        // target is null when the partner is not on this server; the checks below
                        // then skip it, and sendReply tries the network.
                        Player target = plugin.getServer().getPlayer(latestReply);
                        // A hidden or vanished local partner gives the same message as having no
                        // partner, unless the caller has the vanish bypass permission.
                        if (target != null && !player.hasPermission("lodestone.bookshelf.vanish.bypass") && (!player.canSee(target) || plugin.getVanishManager().isVanished(target))) {
                            player.sendMessage(MiniMessageHelper.deserialize("<red>There is no one to reply to"));
                            return;
                        }

                        if (target != null && target == player) {
                            player.sendMessage(MiniMessageHelper.deserialize("<red>You cannot reply to yourself"));
                            return;
                        }

                        // Callers with the chat bypass permission skip both the partner's privacy
                        // flag and the partner's block list.
                        if (!player.hasPermission("lodestone.bookshelf.chat_bypass")) {
                            playerDataStorage.canReceiveMessages(latestReply).thenAccept(canReceive -> {
                                if (!canReceive) {
                                    player.sendMessage(MiniMessageHelper.deserialize("<red>You cannot message that player"));
                                    return;
                                }

                                // This is the partner's block list, so the reply stops when the
                                // partner has blocked the caller, not the other way round.
                                playerDataStorage.getBlockedPlayers(latestReply).thenAccept(blockedPlayers -> {
                                    if (blockedPlayers.contains(player.getUniqueId())) {
                                        player.sendMessage(MiniMessageHelper.deserialize("<red>You cannot message that player"));
                                        return;
                                    }

                                    sendReply(player, target, latestReply, msg, plugin, playerDataStorage);
                                });
                            });
                        } else {
                            sendReply(player, target, latestReply, msg, plugin, playerDataStorage);
                        }
                    });
                }).exceptionally(e -> {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>Failed to send the message!"));
                    plugin.getLogger().severe("Failed to send the message: " + e.getMessage());
                    return null;
                });
            }
        });
    }

    /**
     * Delivers a reply that has already passed the checks. A local online target gets both chat
     * lines, the partner updates and social spy copies. A partner online on another server gets
     * the message published over the network. Anything else reports that no player was found.
     */
    private void sendReply(Player player, Player target, UUID latestReply, String msg, BookshelfPlugin plugin, PlayerDataStorage playerDataStorage) {
        // Tags in the player's text are escaped for display so they show as typed, while the
        // unescaped msg is what gets published to the network.
        String displayMsg = MiniMessage.miniMessage().escapeTags(msg);
        if (target != null && target.isOnline()) {
            // If a listener cancels the PlayerMessageEvent, the reply is dropped without any
            // message to the sender.
            if (!new PlayerMessageEvent(player, target).callEvent()) return;

            player.sendMessage(MiniMessageHelper.deserialize("<gray>You reply to %s: %s", target.getName(), displayMsg).decoration(TextDecoration.ITALIC, true));
            target.sendMessage(MiniMessageHelper.deserialize("<gray>%s replies to you: %s", player.getName(), displayMsg).decoration(TextDecoration.ITALIC, true));

            // Setting the partner in both directions lets either player use reply next.
            playerDataStorage.setLatestWhisper(player.getUniqueId(), target.getUniqueId());
            playerDataStorage.setLatestWhisper(target.getUniqueId(), player.getUniqueId());

            // Each online player is checked on their own: a spy copy goes out only when their
            // social spy flag is set and they hold the socialspy permission.
            plugin.getServer().getOnlinePlayers().forEach(p -> {
                playerDataStorage.isSocialSpyEnabled(p.getUniqueId()).thenAccept(isEnabled -> {
                    if (isEnabled && p.hasPermission("lodestone.bookshelf.socialspy")) {
                        p.sendMessage(MiniMessageHelper.deserialize("<gray>[SS: %s replies to %s: %s]", player.getName(), target.getName(), displayMsg).decoration(TextDecoration.ITALIC, true));
                    }
                });
            });

            if (plugin.getNetworkManager() != null) {
                plugin.getNetworkManager().publishSocialSpy(player.getName(), target.getName(), msg, "reply");
            }
        } else if (plugin.getNetworkManager() != null && plugin.getNetworkManager().isPlayerOnlineAnyServer(latestReply)) {
            // The name comes from the offline player record and can be null, in which case the
            // reply is refused.
            @Nullable String latestName = plugin.getServer().getOfflinePlayer(latestReply).getName();

            if (latestName == null) {
                player.sendMessage(MiniMessageHelper.deserialize("<red>There is no one to reply to"));
                return;
            }

            if (!new PlayerMessageEvent(player, latestReply, latestName).callEvent()) return;

            // In this remote branch only the sender's confirmation is sent here, and neither
            // player's latest whisper partner is updated.
            plugin.getNetworkManager().publishPrivateMessage(player.getName(), latestName, msg, "reply");
            player.sendMessage(MiniMessageHelper.deserialize("<gray>You reply to %s: %s", latestName, displayMsg).decoration(TextDecoration.ITALIC, true));

            plugin.getNetworkManager().publishSocialSpy(player.getName(), latestName, msg, "reply");
        } else {
            player.sendMessage(MiniMessageHelper.deserialize("<red>No player was found"));
        }
    }
}
