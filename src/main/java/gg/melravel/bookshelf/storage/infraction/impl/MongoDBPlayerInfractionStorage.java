/*
 * Keeps infractions as one MongoDB document per record in the collection mapped to the key
 * infractions, and each player's last IP in the one mapped to alts. initialize must complete
 * before any other call, because it fetches both collections into fields that stay null until
 * then. Adds and removals write to MongoDB first and then publish the document as Base64-encoded
 * JSON with an action field on the infractions channel. Queries filter on the server with an
 * in-force rule of active and expiresAt either -1 or later than now.
 */
package gg.melravel.bookshelf.storage.infraction.impl;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import gg.melravel.bookshelf.network.NetworkManager;
import gg.melravel.bookshelf.storage.infraction.PlayerInfractionStorage;
import gg.melravel.bookshelfapi.api.Configuration;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bson.Document;

public class MongoDBPlayerInfractionStorage implements PlayerInfractionStorage {
    private final NetworkManager networkManager;
    private final Configuration config;
    /**
     * Not final because initialize sets these, not the constructor.
     */
    private MongoCollection<Document> collection;
    private MongoCollection<Document> altsCollection;

    public MongoDBPlayerInfractionStorage(Configuration config, NetworkManager networkManager) {
        this.networkManager = networkManager;
        this.config = config;
    }

    @Override
    public CompletableFuture<Void> initialize() {
        return CompletableFuture.runAsync(() -> {
            // getCollection returns null for a key missing from the configured map, which makes
            // the index call below throw and fail the future.
            collection = networkManager.getCollection("infractions");
            altsCollection = networkManager.getCollection("alts");
            // Create indexes
            collection.createIndex(new Document("player", 1));

        });
    }

    public CompletableFuture<Void> storePlayerIP(UUID uuid, String ip) {
        return CompletableFuture.runAsync(() -> {
            // One document per UUID, holding only the latest IP and when it was stored.
            Document doc = new Document()
                    .append("uuid", uuid.toString())
                    .append("ip", ip)
                    .append("lastSeen", System.currentTimeMillis());

            // Upsert replaces the player's document or inserts it the first time, so a new IP
            // overwrites the old one and no IP history is kept.
            altsCollection.replaceOne(
                    Filters.eq("uuid", uuid.toString()),
                    doc,
                    new ReplaceOptions().upsert(true)
            );
        });
    }

    public CompletableFuture<List<UUID>> findAltsByIP(String ip) {
        return CompletableFuture.supplyAsync(() -> {
            List<UUID> alts = new ArrayList<>();
            // Matches only players whose latest stored IP equals ip; two accounts last seen on one
            // address both come back, the asking player included.
            for (Document doc : altsCollection.find(Filters.eq("ip", ip))) {
                alts.add(UUID.fromString(doc.getString("uuid")));
            }
            return alts;
        });
    }

    public CompletableFuture<String> getLastKnownIP(UUID uuid) {
        return CompletableFuture.supplyAsync(() -> {
            Document doc = altsCollection.find(Filters.eq("uuid", uuid.toString())).first();
            // null when the player was never stored or the document has no ip field.
            return doc != null && doc.containsKey("ip") ? doc.getString("ip") : null;
        });
    }

    public CompletableFuture<List<PlayerInfraction>> getInfractionHistory(UUID player) {
        return CompletableFuture.supplyAsync(() -> {
            List<PlayerInfraction> infractions = new ArrayList<>();
            // Same query as getInfractions: every record of the player, active or not.
            for (Document doc : collection.find(Filters.eq("player", player.toString()))) {
                infractions.add(deserializeInfraction(doc));
            }
            return infractions;
        });
    }

    @Override
    public CompletableFuture<Void> addInfraction(PlayerInfraction infraction) {
        return CompletableFuture.runAsync(() -> {
            // action is appended to the same document only after insertOne, so the stored record
            // has no action field while the broadcast copy does.
            Document doc = serializeInfraction(infraction);

            // Store in MongoDB for persistence
            collection.insertOne(doc);

            // Broadcast to other servers, in the Base64 JSON with an action that subscribers read
            networkManager.publish("infractions", Base64.getEncoder().encodeToString(doc.append("action", "ADD").toJson().getBytes()));
        });
    }

    @Override
    public CompletableFuture<Void> removeInfraction(UUID player, InfractionType type) {
        return CompletableFuture.runAsync(() -> {
            // Update MongoDB
            for (Document doc : collection.find(Filters.and(
                    Filters.eq("player", player.toString()),
                    Filters.eq("type", type.name()),
                    Filters.eq("active", true)
            ))) {
                // Every active record of the type is deactivated, expired ones included, each with
                // its own update by _id and its own publish. The published copy is the document as
                // read before the update, so its active field still says true and subscribers go
                // by action REMOVE.
                collection.updateOne(
                        Filters.eq("_id", doc.getObjectId("_id")),
                        new Document("$set", new Document("active", false))
                );

                // Broadcast removal
                networkManager.publish("infractions", Base64.getEncoder().encodeToString(doc.append("action", "REMOVE").toJson().getBytes()));
            }
        });
    }

    @Override
    public CompletableFuture<List<PlayerInfraction>> getInfractions(UUID player) {
        return CompletableFuture.supplyAsync(() -> {
            List<PlayerInfraction> infractions = new ArrayList<>();
            for (Document doc : collection.find(Filters.eq("player", player.toString()))) {
                infractions.add(deserializeInfraction(doc));
            }
            return infractions;
        });
    }

    @Override
    public CompletableFuture<PlayerInfraction> getActiveInfraction(UUID player, InfractionType type) {
        return CompletableFuture.supplyAsync(() -> {
            // first() with no sort returns one matching document in the server's natural order, or
            // null when none matches.
            Document doc = collection.find(Filters.and(
                    Filters.eq("player", player.toString()),
                    Filters.eq("type", type.name()),
                    Filters.eq("active", true),
                    Filters.or(
                            Filters.eq("expiresAt", -1),
                            Filters.gt("expiresAt", System.currentTimeMillis())
                    )
            )).first();

            return doc != null ? deserializeInfraction(doc) : null;
        });
    }

    @Override
    public CompletableFuture<List<PlayerInfraction>> getAllActiveInfractions(InfractionType type) {
        return CompletableFuture.supplyAsync(() -> {
            List<PlayerInfraction> infractions = new ArrayList<>();
            for (Document doc : collection.find(Filters.and(
                    Filters.eq("type", type.name()),
                    Filters.eq("active", true),
                    Filters.or(
                            Filters.eq("expiresAt", -1),
                            Filters.gt("expiresAt", System.currentTimeMillis())
                    )
            ))) {
                infractions.add(deserializeInfraction(doc));
            }
            return infractions;
        });
    }

    /**
     * Unlike the YAML form, the player is stored in the document so queries can filter on it;
     * times go in as longs so getLong can read them back.
     */
    private Document serializeInfraction(PlayerInfraction infraction) {
        return new Document()
                .append("player", infraction.player().toString())
                .append("type", infraction.type().name())
                .append("reason", infraction.reason())
                .append("issuer", infraction.issuer())
                .append("issuedAt", infraction.issuedAt())
                .append("expiresAt", infraction.expiresAt())
                .append("active", infraction.active());
    }

    /**
     * getLong and getBoolean cast the stored values, so a record holding an int time or lacking
     * active fails here with an exception.
     */
    private PlayerInfraction deserializeInfraction(Document doc) {
        return new PlayerInfraction(
                UUID.fromString(doc.getString("player")),
                InfractionType.valueOf(doc.getString("type")),
                doc.getString("reason"),
                doc.getString("issuer"),
                doc.getLong("issuedAt"),
                doc.getLong("expiresAt"),
                doc.getBoolean("active")
        );
    }
}
