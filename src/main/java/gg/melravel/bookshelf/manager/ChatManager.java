/*
 * Checks each chat message in a fixed order: first an unacknowledged warning, then an active mute,
 * then the global mute flag. Only a message that passes all three is rendered with the configured
 * format. The constructor registers the listener itself, so creating the manager is enough to make
 * it act. The mute flag is shared between commands and the chat threads, and the infraction
 * storage is asked once for every message that reaches that check.
 */
package gg.melravel.bookshelf.manager;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.storage.infraction.PlayerInfractionStorage;
import gg.melravel.bookshelfapi.api.manager.IChatManager;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedMetaData;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Formats chat as managers/chat.yml says, and holds back chat from warned players until they
 * acknowledge, from muted players, and from everyone without the bypass while global chat is
 * muted.
 */
public class ChatManager implements IChatManager, Listener {

    /**
     * Used when chat.yml has no "format" key. The handler below fills prefix, player, suffix and
     * message.
     */
    private static final String DEFAULT_FORMAT = "<prefix><player><suffix><gray>: <reset><message>";

    private final BookshelfPlugin plugin;
    private final PlayerInfractionStorage infractionStorage;

    // Set from commands on the main thread and read by chat events off it.
    private volatile boolean chatMuted;

    public ChatManager(BookshelfPlugin plugin, PlayerInfractionStorage infractionStorage) {
        this.plugin = plugin;
        this.infractionStorage = infractionStorage;

        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Chat arrives off the main thread, so the infraction lookup may block here.
     */
    @EventHandler
    public void on(AsyncChatEvent event) {
        Player player = event.getPlayer();

        // WarnCommand sets this cooldown with its notice. Until it runs out or the player types
        // "I understand", their chat is held back.
        if (plugin.getCooldownManager().hasCooldown(player, "WARN_WARNING_COOLDOWN")) {
            event.setCancelled(true);
            // The plain text is trimmed and compared without regard to case, so " i UNDERSTAND "
            // also counts as acknowledging.
            String text = PlainTextComponentSerializer.plainText().serialize(event.message()).trim();
            if (text.equalsIgnoreCase("I understand")) {
                plugin.getCooldownManager().setCooldown(player, "WARN_WARNING_COOLDOWN", 0L);
                player.sendMessage(MiniMessageHelper.deserialize("<green>You have acknowledged the warn."));
            } else {
                player.sendMessage(MiniMessageHelper.deserialize("<red>Type <yellow>\"I understand\" <red>to acknowledge the warn!"));
            }
            return;
        }

        // join() waits for the storage lookup. This runs on the chat thread, so each message waits
        // for it. A null result means there is no active mute.
        PlayerInfractionStorage.PlayerInfraction mute = infractionStorage.getActiveInfraction(player.getUniqueId(), PlayerInfractionStorage.InfractionType.MUTE).join();
        if (mute != null) {
            event.setCancelled(true);
            // The notice is shown at most once per 10000 ms, as in WhisperCommand and ReplyCommand.
            if (plugin.getCooldownManager().hasCooldown(player, "MUTED_WARNING_COOLDOWN")) {
                return;
            }

            String reason = mute.reason() != null ? mute.reason() : "Muted";
            // An expiresAt of -1 marks a mute that never ends. Otherwise the milliseconds left
            // until expiresAt are turned into a time string.
            String duration = mute.expiresAt() == -1 ? "Never" : StringHelper.getTimeString(mute.expiresAt() - System.currentTimeMillis());

            player.sendMessage(Component.empty());
            player.sendMessage(MiniMessageHelper.deserialize("  <red><bold>YOU ARE MUTED"));
            player.sendMessage(MiniMessageHelper.deserialize("  <red>Reason: <gray>" + reason));
            player.sendMessage(MiniMessageHelper.deserialize("  <red>Expires In: <gray>" + duration));
            player.sendMessage(Component.empty());
            // Set after the notice, so further messages within 10000 ms are cancelled silently by
            // the check above.
            plugin.getCooldownManager().setCooldown(player, "MUTED_WARNING_COOLDOWN", 10000L);
            return;
        }

        // Holders of the bypass permission can still chat while global chat is muted. The warning
        // and mute checks above still apply to them.
        if (chatMuted && !player.hasPermission("lodestone.bookshelf.chat_bypass")) {
            event.setCancelled(true);
            player.sendMessage(MiniMessageHelper.deserialize("<red>Global chat is currently muted!"));
            return;
        }

        String prefix = "";
        String suffix = "";
        // Without LuckPerms, the prefix and suffix stay empty and render as nothing. A missing
        // LuckPerms prefix or suffix also becomes empty.
        if (plugin.getServer().getPluginManager().isPluginEnabled("LuckPerms")) {
            CachedMetaData meta = LuckPermsProvider.get().getPlayerAdapter(Player.class).getMetaData(player);
            prefix = Objects.requireNonNullElse(meta.getPrefix(), "");
            suffix = Objects.requireNonNullElse(meta.getSuffix(), "");
        }

        String format = plugin.chat().getString("format", DEFAULT_FORMAT);
        // Prefix and suffix are parsed, so MiniMessage tags in LuckPerms meta take effect. The
        // player name is unparsed, so any tag-like text in it shows as written.
        TagResolver placeholders = TagResolver.resolver(
                Placeholder.parsed("prefix", prefix),
                Placeholder.parsed("suffix", suffix),
                Placeholder.unparsed("player", player.getName())
        );
        // The renderer ignores the viewer, so everyone sees the same line. The message goes in as
        // a component, so the player's own text is not parsed as MiniMessage here.
        event.renderer((source, sourceDisplayName, message, viewer) ->
                MiniMessage.miniMessage().deserialize(format, placeholders, Placeholder.component("message", message)));
    }

    @Override
    public boolean isChatMuted() {
        return chatMuted;
    }

    @Override
    public void setChatMuted(boolean chatMuted) {
        this.chatMuted = chatMuted;
    }

}
