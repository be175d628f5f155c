package gg.melravel.bookshelfapi.api.board;

import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Responsible for handling managing scoreboard system
 *
 */
public interface IBoardManager {
    /**
     * Adds a player to the scoreboard system
     *
     * @param player the player to be added
     * @param scoreboard the scoreboard to be linked to the player
     */
    void addPlayer(Player player, AbstractBoard scoreboard);

    /**
     * Adds a player to the scoreboard system
     *
     * @param uuid the player's unique id to be added
     * @param scoreboard the scoreboard to be linked to the player
     */
    void addPlayer(UUID uuid, AbstractBoard scoreboard);

    /**
     * Removes a player from the scoreboard system
     *
     * @param player the player to be removed
     */
    void removePlayer(Player player);

    /**
     * Removes a player from the scoreboard system
     *
     * @param uuid the player's unique id to be removed
     */
    void removePlayer(UUID uuid);

    /**
     * Checks whether a scoreboard exists for a player or not
     *
     * @param player the player to check
     * @return whether the player has an associated scoreboard
     */
    boolean hasScoreboard(Player player);

    /**
     * Checks whether a scoreboard exists for a player or not
     *
     * @param uuid the unique id to check
     * @return whether the player has an associated scoreboard
     */
    boolean hasScoreboard(UUID uuid);

    /**
     * Returns all linked scoreboards
     *
     * @return the map of player's unique id and their associated scoreboards
     */
    Map<UUID, AbstractBoard> getAllScoreboards();

    /**
     * This starts a scoreboard system with a set interval to refresh
     * the boards
     *
     * @param plugin the plugin that invokes the scoreboard
     * @param interval the interval to refresh scoreboards
     */
    void startScoreboard(JavaPlugin plugin, int interval);

    /**
     * This ends the scoreboard system
     */
    void endScoreboard();
}
