/*
 * Keeps player infractions in one YAML file, where each top-level key is a player UUID string and
 * its value is a list of maps, one per infraction. Every call reloads the whole file on a
 * common-pool thread. Writers lock on the dataFile object so that two load-change-save cycles
 * cannot interleave, while readers take no lock. When a NetworkManager is given, each saved add
 * and each removal that changes a record is also published on the infractions channel as
 * Base64-encoded JSON carrying an ADD or REMOVE action. initialize only creates the file and its
 * folder when they are absent.
 */
package gg.melravel.bookshelf.storage.infraction.impl;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import gg.melravel.bookshelf.network.NetworkManager;
import gg.melravel.bookshelf.storage.infraction.PlayerInfractionStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class LocalPlayerInfractionStorage implements PlayerInfractionStorage {
    /**
     * Fixed for the life of the storage, and also the lock object that serializes addInfraction
     * and removeInfraction within this instance.
     */
    private final File dataFile;
    private final NetworkManager networkManager; // Optional, can be null if no Redis
    private final Gson gson = new Gson();

    public LocalPlayerInfractionStorage(File dataFolder) {
        // With no NetworkManager, changes stay in the file and nothing is published.
        this(dataFolder, null);
    }

    public LocalPlayerInfractionStorage(File dataFolder, NetworkManager networkManager) {
        // Resolves to dataFolder/data/infractions.yml; nothing is read or created until initialize
        // or the first load.
        this.dataFile = new File(dataFolder, "data/infractions.yml");
        this.networkManager = networkManager;
    }

    @Override
    public CompletableFuture<Void> initialize() {
        // Runs on the common ForkJoinPool; a thrown exception completes the returned future
        // exceptionally instead of reaching the caller directly.
        return CompletableFuture.runAsync(() -> {
            if (!dataFile.exists()) {
                try {
                    // The data directory comes first because createNewFile throws when the parent
                    // is missing; the boolean from mkdirs is not checked, since createNewFile
                    // reports a failure itself.
                    dataFile.getParentFile().mkdirs();
                    dataFile.createNewFile();
                } catch (Exception e) {
                    throw new RuntimeException("Failed to create infractions data file", e);
                }
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public CompletableFuture<Void> addInfraction(PlayerInfraction infraction) {
        return CompletableFuture.runAsync(() -> {
            // Load, append and save share one lock, so a concurrent add or remove in this instance
            // cannot load the same old contents and overwrite this change on save.
            synchronized (dataFile) {
                FileConfiguration config = YamlConfiguration.loadConfiguration(dataFile);
                String uuidStr = infraction.player().toString();
                // A player with no records yet gets a fresh list; otherwise the loaded list is
                // extended and set back under the same key.
                List<Object> list = config.getList(uuidStr) != null ? (List<Object>) config.getList(uuidStr) : new ArrayList<>();
                assert list != null;
                // The stored map omits the player because the key already names it.
                list.add(serializeInfraction(infraction));
                config.set(uuidStr, list);
                try {
                    // The publish below sits inside the same try, after the save, so a Redis
                    // failure also reaches the caller as Failed to save infraction although the
                    // record is already on disk.
                    config.save(dataFile);

                    // Publish to Redis if networkManager is present
                    if (networkManager != null) {
                        JsonObject jsonData = new JsonObject();
                        jsonData.addProperty("player", infraction.player().toString());
                        jsonData.addProperty("type", infraction.type().name());
                        jsonData.addProperty("reason", infraction.reason());
                        jsonData.addProperty("issuer", infraction.issuer());
                        jsonData.addProperty("issuedAt", infraction.issuedAt());
                        jsonData.addProperty("expiresAt", infraction.expiresAt());
                        jsonData.addProperty("active", infraction.active());
                        // Subscribers read action to tell an added record from a removed one; the
                        // other fields mirror the record, player included.
                        jsonData.addProperty("action", "ADD");

                        String encodedData = Base64.getEncoder().encodeToString(gson.toJson(jsonData).getBytes());
                        networkManager.publish("infractions", encodedData);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("Failed to save infraction", e);
                }
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public CompletableFuture<Void> removeInfraction(UUID player, InfractionType type) {
        return CompletableFuture.runAsync(() -> {
            synchronized (dataFile) {
                FileConfiguration config = YamlConfiguration.loadConfiguration(dataFile);
                String uuidStr = player.toString();
                List<Object> list = config.getList(uuidStr) != null ? (List<Object>) config.getList(uuidStr) : new ArrayList<>();
                PlayerInfraction updated = null;
                for (int i = 0; i < Objects.requireNonNull(list).size(); i++) {
                    Object obj = list.get(i);
                    if (obj instanceof Map map) {
                        PlayerInfraction inf = deserializeInfraction(map);
                        // A record is in force when active and either permanent (expiresAt -1) or
                        // ending later than now: with expiresAt 1000 it counts at time 999 but not
                        // at 1000. Expired records that still say active are left as they are.
                        if (inf.type() == type && inf.active() && (inf.expiresAt() == -1 || inf.expiresAt() > System.currentTimeMillis())) {
                            // Records are immutable, so a copy with active false replaces the
                            // entry at the same index, which keeps list order and the history.
                            PlayerInfraction updatedInfraction = new PlayerInfraction(
                                    inf.player(), inf.type(), inf.reason(), inf.issuer(), inf.issuedAt(), inf.expiresAt(), false);

                            list.set(i, serializeInfraction(updatedInfraction));
                            updated = updatedInfraction;

                            // At most one record is deactivated per call: the first one in force, in
                            // list order.
                            break;
                        }
                    }
                }
                // When nothing matched, the file is not rewritten and nothing is published; the
                // future still completes normally.
                if (updated != null) {
                    config.set(uuidStr, list);
                    try {
                        config.save(dataFile);
                    } catch (Exception e) {
                        throw new RuntimeException("Failed to mark infraction inactive", e);
                    }

                    // Publish removal event to Redis, once saved, if networkManager is present
                    if (networkManager != null) {
                        JsonObject jsonData = new JsonObject();
                        jsonData.addProperty("player", player.toString());
                        jsonData.addProperty("type", type.name());
                        jsonData.addProperty("reason", updated.reason());
                        jsonData.addProperty("issuer", updated.issuer());
                        jsonData.addProperty("issuedAt", updated.issuedAt());
                        jsonData.addProperty("expiresAt", updated.expiresAt());
                        jsonData.addProperty("active", false);
                        jsonData.addProperty("action", "REMOVE");

                        String encodedData = Base64.getEncoder().encodeToString(gson.toJson(jsonData).getBytes());
                        networkManager.publish("infractions", encodedData);
                    }
                }
            }
        });
    }

    @Override
    public CompletableFuture<List<PlayerInfraction>> getInfractions(UUID player) {
        return CompletableFuture.supplyAsync(() -> {
            // No lock here, so a read may run while a writer saves; each call sees whatever the
            // file holds when it loads.
            FileConfiguration config = YamlConfiguration.loadConfiguration(dataFile);
            String uuidStr = player.toString();
            List<?> list = config.getList(uuidStr) != null ? config.getList(uuidStr) : new ArrayList<>();
            List<PlayerInfraction> infractions = new ArrayList<>();
            assert list != null;
            for (Object obj : list) {
                if (obj instanceof Map map) {
                    // Entries come back with a null player, since deserializeInfraction has no key
                    // to read it from.
                    infractions.add(deserializeInfraction(map));
                }
            }
            return infractions;
        });
    }

    @Override
    public CompletableFuture<PlayerInfraction> getActiveInfraction(UUID player, InfractionType type) {
        return CompletableFuture.supplyAsync(() -> {
            FileConfiguration config = YamlConfiguration.loadConfiguration(dataFile);
            String uuidStr = player.toString();
            List<?> list = config.getList(uuidStr) != null ? config.getList(uuidStr) : new ArrayList<>();
            assert list != null;
            for (Object obj : list) {
                if (obj instanceof Map map) {
                    PlayerInfraction inf = deserializeInfraction(map);
                    if (inf.type() == type && inf.active() && (inf.expiresAt() == -1 || inf.expiresAt() > System.currentTimeMillis())) {
                        // The first record in force, in list order, is returned, so with several
                        // it is the earliest appended; null when none is in force.
                        return inf;
                    }
                }
            }
            return null;
        });
    }

    @Override
    public CompletableFuture<List<PlayerInfraction>> getAllActiveInfractions(InfractionType type) {
        return CompletableFuture.supplyAsync(() -> {
            FileConfiguration config = YamlConfiguration.loadConfiguration(dataFile);
            List<PlayerInfraction> infractions = new ArrayList<>();
            // Top-level keys only, so each key is one player's UUID string and its list.
            for (String uuidStr : config.getKeys(false)) {
                try {
                    // A non-UUID top-level key throws IllegalArgumentException and is skipped.
                    UUID player = UUID.fromString(uuidStr);
                    List<?> list = config.getList(uuidStr);
                    if (list != null) {
                        for (Object obj : list) {
                            if (obj instanceof Map map) {
                                PlayerInfraction inf = deserializeInfraction(map);
                                if (inf.type() == type && inf.active() && (inf.expiresAt() == -1 || inf.expiresAt() > System.currentTimeMillis())) {
                                    // Rebuilt with the UUID parsed from the key because
                                    // deserializeInfraction leaves the player null.
                                    infractions.add(new PlayerInfraction(player, inf.type(), inf.reason(), inf.issuer(), inf.issuedAt(), inf.expiresAt(), inf.active()));
                                }
                            }
                        }
                    }
                } catch (IllegalArgumentException ignored) {
                    // Not a UUID key, skip
                }
            }
            return infractions;
        });
    }

    /**
     * A plain map so the YAML writer stores it as a nested mapping inside the player's list; the
     * enum is stored by its name.
     */
    private Map<String, Object> serializeInfraction(PlayerInfraction infraction) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", infraction.type().name());
        map.put("reason", infraction.reason());
        map.put("issuer", infraction.issuer());
        map.put("issuedAt", infraction.issuedAt());
        map.put("expiresAt", infraction.expiresAt());
        map.put("active", infraction.active());
        return map;
    }

    /**
     * Times go through Number because the YAML loader picks Integer or Long by size, for example
     * -1 loads as Integer and a millisecond time as Long. An unknown type name makes valueOf
     * throw, and a missing time or active field throws on unboxing.
     */
    private PlayerInfraction deserializeInfraction(Map map) {
        return new PlayerInfraction(
                null, // Player identifier would come from the config key
                InfractionType.valueOf((String) map.get("type")),
                (String) map.get("reason"),
                (String) map.get("issuer"),
                ((Number) map.get("issuedAt")).longValue(),
                ((Number) map.get("expiresAt")).longValue(),
                (Boolean) map.get("active")
        );
    }
}
