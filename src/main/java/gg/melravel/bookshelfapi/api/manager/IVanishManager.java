/*
 * Contract for hiding and revealing players; vanish and unvanish take a Player, while queries and
 * setters accept either a Player or a UUID.
 */
package gg.melravel.bookshelfapi.api.manager;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface IVanishManager {
    void vanishPlayer(Player player);

    void unvanishPlayer(Player player);

    boolean isVanished(Player player);

    boolean isVanished(UUID uniqueId);

    void setVanished(Player player, boolean vanished);

    void setVanished(UUID uniqueId, boolean vanished);
}
