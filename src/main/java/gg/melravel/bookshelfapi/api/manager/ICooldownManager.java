package gg.melravel.bookshelfapi.api.manager;

import org.bukkit.entity.Player;

public interface ICooldownManager {
    /**
     * Starts a cooldown of the given length in milliseconds for this player and key.
     */
    void setCooldown(Player player, String key, long milliseconds);

    boolean hasCooldown(Player player, String key);
}
