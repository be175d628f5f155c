/*
 * Contract for asking whether a given player has god mode.
 */
package gg.melravel.bookshelfapi.api.manager;

import org.bukkit.entity.Player;

public interface IPlayerManager {
    boolean hasGodMode(Player player);
}
