package gg.melravel.bookshelf.storage.infraction;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Every operation is asynchronous. Failures surface as an exceptionally completed future, not a
 * thrown exception.
 */
public interface PlayerInfractionStorage {

    /**
     * Both implementations store name(), so renaming a constant makes older records fail to load.
     */
    enum InfractionType {
        BAN,
        MUTE,
        WARN,
        KICK,
        IP_BAN
    }

    /**
     * expiresAt of -1 means never expires. Otherwise it is compared to System.currentTimeMillis(),
     * so it is epoch milliseconds.
     */
    record PlayerInfraction(
            UUID player,
            InfractionType type,
            String reason,
            String issuer,
            long issuedAt,
            long expiresAt,
            boolean active
    ) {}

    /**
     * Adds a new infraction
     */
    CompletableFuture<Void> addInfraction(PlayerInfraction infraction);

    /**
     * Removes an infraction by marking it as inactive
     */
    CompletableFuture<Void> removeInfraction(UUID player, InfractionType type);

    /**
     * Gets all infractions for a player
     */
    CompletableFuture<List<PlayerInfraction>> getInfractions(UUID player);

    /**
     * Gets the active infraction of a specific type for a player
     */
    CompletableFuture<PlayerInfraction> getActiveInfraction(UUID player, InfractionType type);

    /**
     * Gets all active infractions of a specific type
     */
    CompletableFuture<List<PlayerInfraction>> getAllActiveInfractions(InfractionType type);

    /**
     * Initializes the storage
     */
    CompletableFuture<Void> initialize();
}
