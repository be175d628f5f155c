/*
 * Keeps one document per player in the "players" collection obtained from the NetworkManager. Each
 * document is matched on a "uuid" string field and holds the settings as top-level fields. Reads
 * go through getOrCreate, which upserts a bare document and returns it, and then take each setting
 * with a default when the field is absent. Most writes are one updateOne with upsert, so a setter
 * also creates the document for a new player; the blocked-list methods first read the document.
 * Every blocking driver call runs inside a CompletableFuture on the default async pool.
 */
package gg.melravel.bookshelf.storage.player.impl;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.FindOneAndUpdateOptions;
import com.mongodb.client.model.ReturnDocument;
import com.mongodb.client.model.UpdateOptions;

import gg.melravel.bookshelf.network.NetworkManager;
import gg.melravel.bookshelf.storage.player.PlayerDataStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.bson.Document;

public class MongoDBPlayerDataStorage implements PlayerDataStorage {

    /**
     * Every method reads and writes only this collection, always filtering on the "uuid" field.
     */
    private final MongoCollection<Document> collection;

    public MongoDBPlayerDataStorage(NetworkManager networkManager) {
        // The collection is fetched once, at construction, and reused for every call.
        this.collection = networkManager.getCollection("players");
    }

    /**
     * Looks the player up by "uuid" and, if none is found, inserts a document holding only that
     * field, in one upsert, so getters called at once create one document. Every getter therefore
     * creates a record for an unknown player and then reads defaults from the missing fields.
     */
    private CompletableFuture<Document> getOrCreate(UUID player) {
        return CompletableFuture.supplyAsync(() -> collection.findOneAndUpdate(Filters.eq("uuid", player.toString()),
                new Document("$setOnInsert", new Document("uuid", player.toString())),
                new FindOneAndUpdateOptions().upsert(true).returnDocument(ReturnDocument.AFTER)));
    }

    @Override
    public CompletableFuture<Boolean> isGodMode(UUID player) {
        // A document with no godmode field, such as one just created, reads as false.
        return getOrCreate(player).thenApply(doc -> doc.getBoolean("godmode", false));
    }

    @Override
    public CompletableFuture<Void> setGodMode(UUID player, boolean enabled) {
        // $set writes only this field. When no document matches, upsert inserts one holding both
        // uuid, taken from the equality filter, and godmode.
        return CompletableFuture.runAsync(() ->
                collection.updateOne(Filters.eq("uuid", player.toString()),
                        new Document("$set", new Document("godmode", enabled)),
                        new UpdateOptions().upsert(true)
                )
        );
    }

    @Override
    public CompletableFuture<Boolean> isVanished(UUID player) {
        return getOrCreate(player).thenApply(doc -> doc.getBoolean("vanished", false));
    }

    @Override
    public CompletableFuture<Void> setVanished(UUID player, boolean enabled) {
        return CompletableFuture.runAsync(() ->
            collection.updateOne(Filters.eq("uuid", player.toString()),
                new Document("$set", new Document("vanished", enabled)),
                new UpdateOptions().upsert(true))
        );
    }

    @Override
    public CompletableFuture<Boolean> canReceiveMessages(UUID player) {
        // Defaults to true, so a new player receives messages until the setting is changed.
        return getOrCreate(player).thenApply(doc -> doc.getBoolean("can_receive_messages", true));
    }

    @Override
    public CompletableFuture<Void> setCanReceiveMessages(UUID player, boolean canReceive) {
        return CompletableFuture.runAsync(() ->
                collection.updateOne(Filters.eq("uuid", player.toString()),
                        new Document("$set", new Document("can_receive_messages", canReceive)),
                        new UpdateOptions().upsert(true)
                )
        );
    }

    @Override
    public CompletableFuture<List<UUID>> getBlockedPlayers(UUID player) {
        return getOrCreate(player).thenApply(doc -> {
            // An absent field gives an empty list. Each element must be a UUID string, or the
            // parse fails the future.
            List<String> list = doc.getList("blocked_players", String.class, new ArrayList<>());
            return list.stream().map(UUID::fromString).collect(Collectors.toList());
        });
    }

    @Override
    public CompletableFuture<Void> addBlockedPlayer(UUID player, UUID blocked) {
        return CompletableFuture.runAsync(() -> {
            // The same upsert as getOrCreate, run inline on this worker so that a document exists
            // and its current list can be checked.
            Document doc = collection.findOneAndUpdate(Filters.eq("uuid", player.toString()),
                    new Document("$setOnInsert", new Document("uuid", player.toString())),
                    new FindOneAndUpdateOptions().upsert(true).returnDocument(ReturnDocument.AFTER));
            List<String> list = doc.getList("blocked_players", String.class, new ArrayList<>());
            // Duplicates are skipped. Only this entry is added, with $addToSet, so blocks made at
            // the same time all stay.
            if (!list.contains(blocked.toString())) {
                // The filter and upsert match the other setters; $addToSet also ignores a value
                // already present in the array.
                collection.updateOne(Filters.eq("uuid", player.toString()),
                        new Document("$addToSet", new Document("blocked_players", blocked.toString())),
                        new UpdateOptions().upsert(true)
                );
            }
        });
    }

    @Override
    public CompletableFuture<Void> removeBlockedPlayer(UUID player, UUID blocked) {
        return CompletableFuture.runAsync(() -> {
            // A plain find without upsert, so removing a block for a player who has no document
            // does nothing and creates no record.
            Document doc = collection.find(Filters.eq("uuid", player.toString())).first();
            if (doc == null) {
                return;
            }
            List<String> list = doc.getList("blocked_players", String.class, new ArrayList<>());
            if (list.contains(blocked.toString())) {
                // $pull removes every occurrence of this UUID string from the array.
                collection.updateOne(Filters.eq("uuid", player.toString()),
                        new Document("$pull", new Document("blocked_players", blocked.toString())),
                        new UpdateOptions().upsert(true)
                );
            }
        });
    }

    @Override
    public CompletableFuture<UUID> getLatestWhisper(UUID player) {
        return getOrCreate(player).thenApply(doc -> {
            // getString returns null for an absent field, so a new player's latest whisper
            // completes as null.
            String s = doc.getString("latest_whisper");
            return s != null ? UUID.fromString(s) : null;
        });
    }

    @Override
    public CompletableFuture<Void> setLatestWhisper(UUID player, UUID target) {
        // A null target throws inside the task and fails the returned future before any update is
        // sent.
        return CompletableFuture.runAsync(() ->
                collection.updateOne(Filters.eq("uuid", player.toString()),
                        new Document("$set", new Document("latest_whisper", target.toString())),
                        new UpdateOptions().upsert(true)
                )
        );
    }

    @Override
    public CompletableFuture<Boolean> isSocialSpyEnabled(UUID player) {
        // A missing social_spy_enabled field reads as false.
        return getOrCreate(player).thenApply(doc -> doc.getBoolean("social_spy_enabled", false));
    }

    @Override
    public CompletableFuture<Void> setSocialSpyEnabled(UUID player, boolean enabled) {
        return CompletableFuture.runAsync(() -> 
            collection.updateOne(Filters.eq("uuid", player.toString()),
                new Document("$set", new Document("social_spy_enabled", enabled)),
                new UpdateOptions().upsert(true)
            )
        );
    }
}
