/*
 * Looks up players by name or UUID through Bukkit, checking online players first and then every
 * offline player the server knows.
 */
package gg.melravel.bookshelfapi.api.util;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class PlayerLookupHelper {
    public static Collection<String> getOnlinePlayerNames() {
        // Stream.toList gives an unmodifiable snapshot of the names.
        return Bukkit.getOnlinePlayers().stream().map(Player::getName).toList();
    }

    /**
     * An online player by exact name, else a player this server has seen (case-insensitive).
     */
    public static @Nullable UUID resolvePlayerUUID(String name) {
        Player player = Bukkit.getPlayerExact(name);
        if (player != null) return player.getUniqueId();
        // Returns the first known player whose name matches ignoring case; a null stored name
        // never matches, because equalsIgnoreCase(null) is false.
        for (OfflinePlayer offlinePlayer : Bukkit.getOfflinePlayers()) {
            if (name.equalsIgnoreCase(offlinePlayer.getName())) return offlinePlayer.getUniqueId();
        }
        return null;
    }

    public static @Nullable String resolvePlayerName(UUID uuid) {
        return Bukkit.getOfflinePlayer(uuid).getName();
    }
}
