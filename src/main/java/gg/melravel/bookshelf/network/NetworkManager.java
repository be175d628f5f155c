package gg.melravel.bookshelf.network;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import gg.melravel.bookshelf.BookshelfPlugin;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bson.Document;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisPubSub;

/**
 * Holds one Mongo client and one Redis pool for the server. A player counts as online while the
 * Redis key prefix + "online:" + uuid exists; it holds the id of the server the player joined last.
 */
public class NetworkManager implements Listener {

    private final MongoClient mongoClient;
    private final MongoDatabase mongoDatabase;
    private final Map<String, MongoCollection<Document>> collections = new HashMap<>();

    private final JedisPool jedisPool;
    private final String redisChannelPrefix;
    private final List<JedisPubSub> subscriptions = new ArrayList<>();
    private final Gson gson = new Gson();
    private final String serverId = UUID.randomUUID().toString();

    public NetworkManager(BookshelfPlugin plugin, String mongoUri, String mongoDatabaseName, Map<String, String> collectionNames,
                          String redisHost, int redisPort, String redisPassword, String redisChannelPrefix) {
        // MongoDB Setup
        this.mongoClient = MongoClients.create(mongoUri);
        this.mongoDatabase = mongoClient.getDatabase(mongoDatabaseName);
        // The client connects lazily; the ping throws here on a wrong address, so the plug-in falls
        // back to local storage.
        mongoDatabase.runCommand(new Document("ping", 1));
        // Each entry maps a lookup key to a collection name. getCollection takes the key, not the
        // collection name.
        for (Map.Entry<String, String> entry : collectionNames.entrySet()) {
            collections.put(entry.getKey(), mongoDatabase.getCollection(entry.getValue()));
        }

        // Redis Setup
        if (redisPassword == null || redisPassword.isEmpty()) {
            this.jedisPool = new JedisPool(new JedisPoolConfig(), redisHost, redisPort);
        } else {
            // 2000 is the connection timeout in milliseconds. A null or empty password selects the
            // constructor without authentication.
            this.jedisPool = new JedisPool(new JedisPoolConfig(), redisHost, redisPort, 2000, redisPassword);
        }
        // Borrowing a connection throws here on a wrong address, as the ping above does.
        jedisPool.getResource().close();
        this.redisChannelPrefix = redisChannelPrefix;
        // This constructor registers the join and quit handlers. The plug-in registers an instance
        // built with the Redis-only constructor itself.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Redis-only setup: the collections map stays empty, so getCollection returns null for every
     * key, and shutdown skips the Mongo client.
     */
    public NetworkManager( String redisHost, int redisPort, String redisPassword, String redisChannelPrefix) {
        // MongoDB Setup
        this.mongoClient = null;
        this.mongoDatabase = null;

        // Redis Setup
        if (redisPassword == null || redisPassword.isEmpty()) {
            this.jedisPool = new JedisPool(new JedisPoolConfig(), redisHost, redisPort);
        } else {
            this.jedisPool = new JedisPool(new JedisPoolConfig(), redisHost, redisPort, 2000, redisPassword);
        }
        // Borrowing a connection throws here on a wrong address.
        jedisPool.getResource().close();
        this.redisChannelPrefix = redisChannelPrefix;

    }

    @EventHandler
    public void on(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        updatePlayerOnlineState(player.getUniqueId(), true);
    }

    @EventHandler
    public void on(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        updatePlayerOnlineState(player.getUniqueId(), false);
    }

    // MongoDB Methods
    public MongoCollection<Document> getCollection(String key) {
        return collections.get(key);
    }

    // Redis Methods
    public void publish(String channel, String message) {
        try (var jedis = jedisPool.getResource()) {
            // The prefix is added here and in subscribe, so callers pass bare channel names such
            // as "socialspy".
            jedis.publish(redisChannelPrefix + channel, message);
        }
    }

    public void publishSocialSpy(String senderName, String targetName, String message, String messageType) {
        JsonObject jsonData = new JsonObject();
        jsonData.addProperty("sender", senderName);
        jsonData.addProperty("target", targetName);
        jsonData.addProperty("message", message);
        jsonData.addProperty("type", messageType);

        // The payload is Base64 of the JSON bytes, not raw JSON, so receivers must decode it
        // before parsing. getBytes() uses the platform default charset.
        String encodedData = Base64.getEncoder().encodeToString(gson.toJson(jsonData).getBytes());
        publish("socialspy", encodedData);
    }

    public void publishPrivateMessage(String senderName, String targetName, String message, String messageType) {
        JsonObject jsonData = new JsonObject();
        jsonData.addProperty("sender", senderName);
        jsonData.addProperty("target", targetName);
        jsonData.addProperty("message", message);
        jsonData.addProperty("type", messageType);

        String encodedData = Base64.getEncoder().encodeToString(gson.toJson(jsonData).getBytes());
        publish("privatemsg", encodedData);
    }

    public void subscribe(String channel, Consumer<String> onMessage) {
        // jedis.subscribe blocks until unsubscribed, so it runs on its own thread, which ends when
        // shutdown unsubscribes.
        JedisPubSub subscription = new JedisPubSub() {
            @Override
            public void onMessage(String channel, String message) {
                // Forward the received message to the consumer provided by the user
                onMessage.accept(message);
            }
        };
        subscriptions.add(subscription);
        Thread subscriberThread = new Thread(() -> {
            try (var jedis = jedisPool.getResource()) {
                jedis.subscribe(subscription, redisChannelPrefix + channel);
            }
        });
        // Daemon, so a blocked subscriber does not keep the JVM alive.
        subscriberThread.setDaemon(true);
        subscriberThread.start();
    }

    public void shutdown() {
        for (JedisPubSub subscription : subscriptions) {
            if (subscription.isSubscribed()) subscription.unsubscribe();
        }
        jedisPool.close();
        if (mongoClient != null) {
            mongoClient.close();
        }
    }

    // Getters
    public JedisPool getJedisPool() {
        return jedisPool;
    }

    public String getRedisChannelPrefix() {
        return redisChannelPrefix;
    }

    public void updatePlayerOnlineState(UUID uniqueId, boolean isOnline) {
        // A null id is ignored rather than writing a key ending in "null".
        if (uniqueId == null) return;
        try (Jedis jedis = getJedisPool().getResource()) {
            String key = this.getRedisChannelPrefix() + "online:" + uniqueId;
            if (isOnline) {
                // Going offline deletes the key instead of storing "false", so a missing key is
                // the offline state. A player moving between servers joins the new one before
                // leaving the old one, so only the server the key names deletes it.
                jedis.set(key, serverId);
            } else if (serverId.equals(jedis.get(key))) {
                jedis.del(key);
            }
        }
    }

    public boolean isPlayerOnlineAnyServer(UUID uniqueId) {
        if (uniqueId == null) return false;
        try (Jedis jedis = getJedisPool().getResource()) {
            String key = this.getRedisChannelPrefix() + "online:" + uniqueId;
            return jedis.exists(key);
        }
    }
}
