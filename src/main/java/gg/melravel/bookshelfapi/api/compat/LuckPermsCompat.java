/*
 * Answers a permission check for a UUID from LuckPerms' cached data or from Bukkit. The Player
 * overload only passes on its UUID.
 */
package gg.melravel.bookshelfapi.api.compat;

import java.util.UUID;

import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.UserManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Asks LuckPerms when it is enabled, otherwise the server: an online player's permissions, or
 * whether an offline player is op.
 */
public class LuckPermsCompat {
    public static boolean hasPermission(Player player, String permission) {
        return hasPermission(player.getUniqueId(), permission);
    }

    public static boolean hasPermission(UUID uuid, String permission) {
        if (Bukkit.getPluginManager().isPluginEnabled("LuckPerms")) {
            UserManager users = LuckPermsProvider.get().getUserManager();
            // A user not yet loaded by LuckPerms is loaded here, and join() blocks the calling
            // thread until loading finishes. asBoolean counts an undefined permission as false.
            return (users.isLoaded(uuid) ? users.getUser(uuid) : users.loadUser(uuid).join())
                    .getCachedData().getPermissionData().checkPermission(permission).asBoolean();
        }
        Player player = Bukkit.getPlayer(uuid);
        // For an offline player without LuckPerms, only op status counts, and the permission
        // string is not looked at.
        return player != null ? player.hasPermission(permission) : Bukkit.getOfflinePlayer(uuid).isOp();
    }
}
