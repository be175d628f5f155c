/*
 * Answers god-mode queries for the API by delegating to PlayerDataStorage.isGodMode, either
 * blocking for the result or handing back the future.
 */
package gg.melravel.bookshelf.manager;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.storage.player.PlayerDataStorage;
import gg.melravel.bookshelfapi.api.manager.IPlayerManager;

import java.util.concurrent.CompletableFuture;

import org.bukkit.entity.Player;

public class PlayerManager implements IPlayerManager {
    final private BookshelfPlugin plugin;
    final private PlayerDataStorage playerDataStorage;

    public PlayerManager(BookshelfPlugin plugin, PlayerDataStorage playerDataStorage) {
        this.plugin = plugin;
        this.playerDataStorage = playerDataStorage;
    }

    @Override
    public boolean hasGodMode(Player player) {
        try {
            // Blocks the caller until the lookup completes; any failure is reported as false.
            return this.playerDataStorage.isGodMode(player.getUniqueId()).get();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Non-blocking variant; errors surface through the returned future rather than as false.
     */
    public CompletableFuture<Boolean> hasGodModeAsync(Player player) {
        return this.playerDataStorage.isGodMode(player.getUniqueId());
    }
}
