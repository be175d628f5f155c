/*
 * Keeps player settings in one YAML file, loaded once in the constructor into an in-memory
 * FileConfiguration that every method reads and writes. Keys are the player's UUID string followed
 * by a setting name, such as "<uuid>.godmode". Boolean getters complete at once from memory, with
 * a default when the key is unset, while the blocked-list and whisper getters run on the default
 * async pool. Each setter changes the in-memory value and then rewrites the whole file through
 * save(), holding the config lock so that writes happen one after another.
 */
package gg.melravel.bookshelf.storage.player.impl;

import gg.melravel.bookshelf.storage.player.PlayerDataStorage;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * A local implementation of {@link PlayerDataStorage} using a YAML file.
 *
 * This storage saves all player data in a single `data/players.yml` file
 * under the plugin's data folder.
 */
public class LocalPlayerDataStorage implements PlayerDataStorage {

    /**
     * The in-memory copy of the whole file, and also the lock that every setter synchronizes on.
     */
    private final FileConfiguration config;
    private final File dataFile;

    /**
     * Constructs a new LocalPlayerDataStorage.
     *
     * @param dataFolder The plugin's data folder where the YAML file will be stored.
     */
    public LocalPlayerDataStorage(File dataFolder) {
        // Resolves to dataFolder/data/players.yml; nothing here creates the data subfolder.
        this.dataFile = new File(dataFolder, "data/players.yml");
        // loadConfiguration gives an empty configuration when the file does not exist yet, so a
        // fresh install starts with every default.
        this.config = YamlConfiguration.loadConfiguration(dataFile);
    }

    @Override
    public CompletableFuture<Boolean> isGodMode(UUID player) {
        // Answered straight from memory; a player with no entry reads as false.
        return CompletableFuture.completedFuture(
                config.getBoolean(player.toString() + ".godmode", false)
        );
    }

    @Override
    public CompletableFuture<Void> setGodMode(UUID player, boolean enabled) {
        return CompletableFuture.runAsync(() -> {
            // The set and the full file write share one lock, so concurrent setters save in turn
            // and every write carries the latest change.
            synchronized (config) {
                config.set(player.toString() + ".godmode", enabled);
                save();
            }
        });
    }

    @Override
    public CompletableFuture<Boolean> isVanished(UUID player) {
        return CompletableFuture.completedFuture(
            config.getBoolean(player.toString() + ".vanished", false)
        );
    }

    @Override
    public CompletableFuture<Void> setVanished(UUID player, boolean enabled) {
        return CompletableFuture.runAsync(() -> {
            synchronized (config) {
                config.set(player.toString() + ".vanished", enabled);
                save();
            }
        });
    }

    @Override
    public CompletableFuture<Boolean> canReceiveMessages(UUID player) {
        // Defaults to true, so a player with no entry can receive messages until the setting is
        // turned off.
        return CompletableFuture.completedFuture(
                config.getBoolean(player.toString() + ".can_receive_messages", true)
        );
    }

    @Override
    public CompletableFuture<Void> setCanReceiveMessages(UUID player, boolean canReceive) {
        return CompletableFuture.runAsync(() -> {
            synchronized (config) {
                config.set(player.toString() + ".can_receive_messages", canReceive);
                save();
            }
        });
    }

    @Override
    public CompletableFuture<List<UUID>> getBlockedPlayers(UUID player) {
        // An absent key gives an empty list, and each stored string must parse as a UUID, or
        // UUID.fromString throws and the future fails.
        return CompletableFuture.supplyAsync(() -> {
            List<String> list = config.getStringList(player.toString() + ".blocked_players");
            return list.stream().map(UUID::fromString).collect(Collectors.toList());
        });
    }

    @Override
    public CompletableFuture<Void> addBlockedPlayer(UUID player, UUID blocked) {
        return CompletableFuture.runAsync(() -> {
            synchronized (config) {
                // The list is edited and then stored back with set, so the change is in the config
                // before saving.
                List<String> list = config.getStringList(player.toString() + ".blocked_players");
                // A UUID that is already blocked is skipped, and the file is not rewritten.
                if (!list.contains(blocked.toString())) {
                    list.add(blocked.toString());
                    // String concatenation calls UUID.toString, so this is the same key that was
                    // read above.
                    config.set(player + ".blocked_players", list);
                    save();
                }
            }
        });
    }

    @Override
    public CompletableFuture<Void> removeBlockedPlayer(UUID player, UUID blocked) {
        return CompletableFuture.runAsync(() -> {
            synchronized (config) {
                List<String> list = config.getStringList(player.toString() + ".blocked_players");
                // Nothing is saved when the UUID is not in the list.
                if (list.contains(blocked.toString())) {
                    list.remove(blocked.toString());
                    config.set(player + ".blocked_players", list);
                    save();
                }
            }
        });
    }

    @Override
    public CompletableFuture<UUID> getLatestWhisper(UUID player) {
        return CompletableFuture.supplyAsync(() -> {
            // Yields null when unset; otherwise the stored string is parsed back into a UUID.
            String s = config.getString(player.toString() + ".latest_whisper", null);
            return s != null ? UUID.fromString(s) : null;
        });
    }

    @Override
    public CompletableFuture<Void> setLatestWhisper(UUID player, UUID target) {
        return CompletableFuture.runAsync(() -> {
            synchronized (config) {
                // A null target throws here before anything is set, failing the returned future.
                config.set(player.toString() + ".latest_whisper", target.toString());
                save();
            }
        });
    }

    @Override
    public CompletableFuture<Boolean> isSocialSpyEnabled(UUID player) {
        return CompletableFuture.completedFuture(config.getBoolean(player.toString() + ".social_spy_enabled", false));
    }

    @Override
    public CompletableFuture<Void> setSocialSpyEnabled(UUID player, boolean enabled) {
        return CompletableFuture.runAsync(() -> {
            synchronized (config) {
                config.set(player.toString() + ".social_spy_enabled", enabled);
                save();
            }
        });
    }

    /**
     * Rewrites the entire file from memory. Any failure becomes a RuntimeException that completes
     * the calling setter's future exceptionally.
     */
    private void save() {
        try {
            config.save(dataFile);
        } catch (Exception e) {
            throw new RuntimeException("Failed to save local_players.yml", e);
        }
    }
}
