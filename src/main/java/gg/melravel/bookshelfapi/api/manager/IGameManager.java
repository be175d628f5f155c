/*
 * Contract for reading and setting one PvP switch that takes no player.
 */
package gg.melravel.bookshelfapi.api.manager;

public interface IGameManager {
    boolean isPVPEnabled();

    void setPVPEnabled(boolean value);
}
