/*
 * Declares an asynchronous store for per-player settings, keyed by UUID: god mode, vanish, message
 * receipt, blocked players, the latest whisper partner and social spy. Each getter and setter
 * returns a CompletableFuture, so callers chain on completion instead of waiting for storage.
 */
package gg.melravel.bookshelf.storage.player;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public interface PlayerDataStorage {
    CompletableFuture<Boolean> isGodMode(UUID player);
    CompletableFuture<Void> setGodMode(UUID player, boolean enabled);

    CompletableFuture<Boolean> isVanished(UUID player);
    CompletableFuture<Void> setVanished(UUID player, boolean enabled);

    CompletableFuture<Boolean> canReceiveMessages(UUID player);
    CompletableFuture<Void> setCanReceiveMessages(UUID player, boolean canReceive);

    CompletableFuture<List<UUID>> getBlockedPlayers(UUID player);
    CompletableFuture<Void> addBlockedPlayer(UUID player, UUID blocked);
    CompletableFuture<Void> removeBlockedPlayer(UUID player, UUID blocked);

    /**
     * Completes with null when no whisper partner has been recorded for the player.
     */
    CompletableFuture<UUID> getLatestWhisper(UUID player);
    CompletableFuture<Void> setLatestWhisper(UUID player, UUID target);

    CompletableFuture<Boolean> isSocialSpyEnabled(UUID player);
    CompletableFuture<Void> setSocialSpyEnabled(UUID player, boolean enabled);
}
