/*
 * Runs one Bookshelf server in the JVM against a jedis-mock Redis and a MongoDB server from
 * Services, and plays the other server of the network with plain clients that write keys and
 * documents and publish messages. Before each test both services start on free ports, and a daemon
 * thread subscribes to bookshelf:* and records every message, Base64-decoded and prefixed with its
 * channel. The factory server writes the ports and switches into the plugin config. The tests then
 * publish inbound messages, wait for the plugin's reaction with await, which ticks the server, and
 * wait for its outbound messages with awaitPublished, which scans the recorded list.
 */
package gg.melravel.bookshelf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.fppt.jedismock.RedisServer;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import de.bwaldvogel.mongo.MongoServer;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;
import standin.Services;

/**
 * One Bookshelf server in this JVM; the other server of the network is played by plain Redis and
 * MongoDB clients doing what its Bookshelf would do.
 */
class NetworkedModesTest {
    @TempDir
    File folder;
    /**
     * Started anew before each test and stopped after it, so no test sees another's keys or
     * messages.
     */
    RedisServer redis;
    MongoServer mongo;
    int mongoPort;
    /**
     * Command connection used to publish and to read or set keys; it cannot share the connection
     * of the subscriber, which is blocked in psubscribe.
     */
    Jedis jedis;
    /**
     * The listener thread appends while awaitPublished iterates on the test thread, and a
     * copy-on-write list lets both proceed without locking or a concurrent modification error.
     */
    final List<String> published = new CopyOnWriteArrayList<>();

    @BeforeEach
    void start() throws Exception {
        // Port 0 makes the system choose a free port, which is read back through getBindPort.
        redis = RedisServer.newRedisServer(0, InetAddress.getLoopbackAddress()).start();
        mongo = Services.mongoServer();
        mongoPort = mongo.bind().getPort();
        jedis = new Jedis("127.0.0.1", redis.getBindPort());
        // psubscribe blocks its connection and thread until the subscription ends, so it runs on
        // its own thread with its own Jedis.
        Thread listener = new Thread(() -> {
            try (Jedis subscriber = new Jedis("127.0.0.1", redis.getBindPort())) {
                subscriber.psubscribe(new JedisPubSub() {
                    @Override
                    public void onPMessage(String pattern, String channel, String message) {
                        // Each entry reads like "bookshelf:privatemsg {...}", so a check can match
                        // the channel and the JSON together.
                        published.add(channel + " " + new String(Base64.getDecoder().decode(message), StandardCharsets.UTF_8));
                    }
                }, "bookshelf:*");
            } catch (Exception ignored) {
            }
        });
        // As a daemon thread it cannot keep the JVM alive, and any exception from the subscription
        // simply ends it.
        listener.setDaemon(true);
        listener.start();
    }

    @AfterEach
    void stop() throws Exception {
        // The command client is closed first and the servers after it, so no client still holds an
        // open connection when its server is stopped.
        jedis.close();
        redis.stop();
        mongo.shutdownNow();
    }

    static UUID id(String name) {
        // This gives the same UUID as an offline-mode server gives to a name, so keys such as
        // bookshelf:online:<uuid> line up with the players that join here.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** What the other server's Bookshelf publishes: Base64 of a JSON object. */
    void publish(String channel, String json) {
        // Single quotes become double quotes so the JSON can be written in Java literals without
        // escaping; for example {'type':'reply'} is sent as {"type":"reply"}, Base64-encoded.
        jedis.publish("bookshelf:" + channel, Base64.getEncoder().encodeToString(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8)));
    }

    /** Ticks the server until all it printed holds the text (async storages and Redis). */
    static String await(TestServer server, String text) throws InterruptedException {
        // It polls at most 200 times, 50 ms apart, for about 10 s in all, and ticks on each pass
        // so that tasks which async callbacks schedule on the main thread actually run.
        for (int i = 0; i < 200 && !server.output().contains(text); i++) {
            Thread.sleep(50);
            server.run("tick");
        }
        assertTrue(server.output().contains(text), text + " in " + server.output());
        // The whole transcript is returned, not only the new part, so callers can check other
        // lines that came with the awaited one.
        return server.output();
    }

    /**
     * Returns the first recorded message that contains the text, trying for about 10 s, and
     * otherwise fails and lists everything received.
     */
    String awaitPublished(String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (String message : published) if (message.contains(text)) return message;
            Thread.sleep(50);
        }
        throw new AssertionError(text + " in " + published);
    }

    TestServer server(boolean withMongo, String redisPort, String mongoUri) throws Exception {
        // The groups of file, old text and new text switch Redis on at the given port, set MongoDB
        // to the given switch and URI, and turn dupe-ip on in the infractions settings.
        return new TestServer(folder,
                "config.yml", "redis:\n    enabled: false", "redis:\n    enabled: true",
                "config.yml", "port: 6379", "port: " + redisPort,
                "config.yml", "mongodb:\n    enabled: false", "mongodb:\n    enabled: " + withMongo,
                "config.yml", "mongodb://127.0.0.1:27017", mongoUri,
                "managers/infractions.yml", "dupe-ip: false", "dupe-ip: true");
    }

    @Test
    void redisAloneCarriesWhispersSocialSpyAndNotices() throws Exception {
        // Only Redis is on, but the Mongo URI is still filled in so the factory's replacements
        // stay the same in every test.
        TestServer server = server(false, "" + redis.getBindPort(), "mongodb://127.0.0.1:" + mongoPort);
        server.run("join Alice op", "join Bob", "quit Bob", "join Carl", "join Dave");
        // Who is online is recorded, so the other server finds players here, and this one finds Bob there.
        assertTrue(jedis.exists("bookshelf:online:" + id("Alice")));
        // Bob's key is gone once he quits here; setting it again by hand makes him look online on
        // the other server.
        assertFalse(jedis.exists("bookshelf:online:" + id("Bob")));
        jedis.set("bookshelf:online:" + id("Bob"), "true");

        // A whisper to a player online elsewhere is shown locally and published both on privatemsg
        // and on socialspy.
        assertTrue(server.run("Alice /msg Bob hello").contains("[Alice] You whisper to Bob: hello"));
        awaitPublished("bookshelf:privatemsg {\"sender\":\"Alice\",\"target\":\"Bob\",\"message\":\"hello\",\"type\":\"whisper\"}");
        awaitPublished("bookshelf:socialspy {\"sender\":\"Alice\",\"target\":\"Bob\"");
        publish("privatemsg", "{'sender':'Bob','target':'Alice','message':'hi','type':'reply'}");
        await(server, "[Alice] Bob replies to you: hi");
        // The published reply becomes the last conversation, so /r goes back to Bob and is sent
        // with the reply type.
        assertTrue(server.run("Alice /r again").contains("[Alice] You reply to Bob: again"));
        awaitPublished("\"message\":\"again\",\"type\":\"reply\"");

        // Social spy: a message between other servers reaches the spy here; a local one once only.
        server.run("Alice /socialspy on");
        // This message names a target who is on neither server, yet the local spy still sees it.
        publish("socialspy", "{'sender':'Bob','target':'Eve','message':'psst','type':'whisper'}");
        await(server, "[Alice] [SS: Bob whispers to Eve: psst]");
        server.run("Carl /msg Dave yo");
        awaitPublished("\"sender\":\"Carl\",\"target\":\"Dave\"");
        // The wait leaves time for the server's own socialspy message to come back over its
        // subscription, and the split with limit -1 counts occurrences: one line gives two parts,
        // so the result is 1 and the echoed copy was not shown a second time.
        Thread.sleep(300);
        assertEquals(1, await(server, "[Dave] Carl whispers to you: yo").split("SS: Carl whispers to Dave", -1).length - 1);

        // Notices from the other server reach a player here, the kick on the main thread.
        String carl = id("Carl").toString();
        // expiresAt -1 is shown to the player as a permanent infraction, with "Expires In: Never"
        // in the mute notice below.
        publish("infractions", "{'player':'" + carl + "','action':'ADD','type':'WARN','reason':'spam','issuer':'Bob','expiresAt':-1}");
        await(server, "[Carl]   YOU WERE WARNED");
        publish("infractions", "{'player':'" + carl + "','action':'ADD','type':'MUTE','reason':'rude','issuer':'Bob','expiresAt':-1}");
        assertTrue(await(server, "[Carl]   Expires In: Never").contains("[Carl]   Reason: rude"));
        publish("infractions", "{'player':'" + carl + "','action':'REMOVE','type':'MUTE','reason':'rude','issuer':'Bob','expiresAt':-1}");
        await(server, "[Carl] Your mute has been uplifted!");
        publish("infractions", "{'player':'" + carl + "','action':'ADD','type':'BAN','reason':'cheat','issuer':'Bob','expiresAt':-1}");
        await(server, "[Carl] kicked: YOU ARE PERMANENTLY BANNED | Reason: cheat | By: Bob");
        // And notices from here go out; storage stays local.
        server.run("Alice /kick Bob bye");
        awaitPublished("\"type\":\"KICK\",\"reason\":\"bye\"");
        assertTrue(new File(folder, "plugins/Bookshelf/data/infractions.yml").exists());
        // Closing first makes sure the whole transcript exists before it is searched for
        // processing failures.
        server.close();
        assertFalse(server.output().contains("Failed to process"), server.output());
    }

    @Test
    void mongoWithRedisSharesPlayerDataAndInfractions() throws Exception {
        TestServer server = server(true, "" + redis.getBindPort(), "mongodb://127.0.0.1:" + mongoPort);
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + mongoPort)) {
            MongoDatabase db = client.getDatabase("bookshelf");
            // Data the other server wrote: Carl vanished with god mode, Bob with privacy on.
            db.getCollection("players").insertOne(new Document("uuid", id("Carl").toString()).append("godmode", true).append("vanished", true));
            db.getCollection("players").insertOne(new Document("uuid", id("Bob").toString()).append("can_receive_messages", false));
            String out = server.run("join Alice op", "join Bob", "join Dave", "join Carl op");
            assertFalse(out.contains("Carl joined the game"), out);
            assertTrue(out.contains("[Carl] action bar: You are currently vanished"), out);
            server.run("Alice /godmode");
            // Writing god mode goes through the async storage, so the confirmation is awaited
            // rather than read from the run output.
            await(server, "[Alice] God mode has been enabled for Alice!");
            String list = server.run("Alice /godmode list");
            assertTrue(list.contains("Players with god mode enabled: ") && list.contains("Alice") && list.contains("Carl"), list);
            // Bob's stored can_receive_messages false refuses Dave's whisper.
            server.run("Dave /msg Bob hi");
            await(server, "[Dave] You cannot message that player");
            server.run("Bob /block Dave", "Alice /msg Bob hello");
            Document bob = null;
            // It polls up to 100 times, 50 ms apart, because the block list and the last whisper
            // are written asynchronously and may arrive in separate updates.
            for (int i = 0; i < 100 && (bob == null || !bob.containsKey("latest_whisper") || !bob.containsKey("blocked_players")); i++) {
                Thread.sleep(50);
                bob = db.getCollection("players").find(Filters.eq("uuid", id("Bob").toString())).first();
            }
            assertEquals(List.of(id("Dave").toString()), bob.getList("blocked_players", String.class));
            assertEquals(id("Alice").toString(), bob.getString("latest_whisper"));
            // A join with no address given is recorded in the alts collection with IP 127.0.0.1.
            assertEquals("127.0.0.1", db.getCollection("alts").find(Filters.eq("uuid", id("Dave").toString())).first().getString("ip"));

            // Infractions go to MongoDB and out to the other server in the subscribers' format.
            server.run("Alice /warn Bob spam", "Alice /mute Bob rude", "Alice /unmute Bob ok");
            // The expected texts have a space after each colon, unlike the Redis-only messages
            // earlier, so this is the separate format used with MongoDB.
            awaitPublished("\"type\": \"WARN\", \"reason\": \"spam\"");
            assertTrue(awaitPublished("\"reason\": \"rude\"").contains("\"action\": \"ADD\""));
            awaitPublished("\"action\": \"REMOVE\"");
            server.run("Alice /history Bob");
            String history = await(server, "Page 1/1");
            // The warn is still active ([A]), while the mute, lifted by /unmute, is listed as
            // inactive ([I]).
            assertTrue(history.contains("[A] Warn") && history.contains("[I] Mute"), history);
            server.run("Alice /alts Bob");
            await(server, "[Alice] Alts for Bob");

            // A ban on the other server: kept in MongoDB and published; Bob is kicked, refused at
            // join, and so is an account on his IP.
            server.run("quit Dave");
            db.getCollection("infractions").insertOne(new Document("player", id("Bob").toString()).append("type", "BAN").append("reason", "cheat")
                    .append("issuer", "Eve").append("issuedAt", 1L).append("expiresAt", -1L).append("active", true));
            // The ban is both stored and published, as the other server would do; the message
            // kicks Bob now, and the stored document refuses him at join.
            publish("infractions", "{'player':'" + id("Bob") + "','action':'ADD','type':'BAN','reason':'cheat','issuer':'Eve','expiresAt':-1}");
            await(server, "[Bob] kicked: YOU ARE PERMANENTLY BANNED | Reason: cheat | By: Eve");
            assertTrue(server.run("join Bob").contains("[Bob] kicked: YOU ARE PERMANENTLY BANNED | cheat"));
            assertTrue(server.run("join Dave").contains("[Dave] kicked: YOU ARE PERMANENTLY BANNED | cheat"));
        }
        server.close();
    }

    @Test
    void redisAloneReplyToASenderOnTheOtherServer() throws Exception {
        TestServer server = server(false, "" + redis.getBindPort(), "mongodb://127.0.0.1:" + mongoPort);
        // Alice moves to the other server, which marks her online before this one lets her go.
        server.run("join Alice");
        jedis.set("bookshelf:online:" + id("Alice"), "other server");
        server.run("quit Alice", "join Bob");
        publish("privatemsg", "{'sender':'Alice','target':'Bob','message':'hello there','type':'whisper'}");
        await(server, "[Bob] Alice whispers to you: hello there");
        // A whisper from a player on the other server sets the reply target, so /r reaches Alice
        // over Redis even though she is not here.
        assertTrue(server.run("Bob /r hi back").contains("[Bob] You reply to Alice: hi back"));
        awaitPublished("{\"sender\":\"Bob\",\"target\":\"Alice\",\"message\":\"hi back\",\"type\":\"reply\"}");
        server.close();
    }

    @Test
    void mongoBanWithDupeIpBansAndKicksTheAlts() throws Exception {
        TestServer server = server(true, "" + redis.getBindPort(), "mongodb://127.0.0.1:" + mongoPort);
        server.run("join Alice op", "join Bob 10.0.0.2", "join Bobby 10.0.0.2", "join Carl 10.0.0.3");
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + mongoPort)) {
            // It waits for all four alts documents, because the IP records are written
            // asynchronously and the ban below needs them to find Bobby.
            for (int i = 0; i < 100 && client.getDatabase("bookshelf").getCollection("alts").countDocuments() < 4; i++) Thread.sleep(50);
        }
        server.run("Alice /ban Bob alting");
        String out = await(server, "[Alice] Alts Affected: Bobby");
        assertTrue(out.contains("[Bob] kicked: YOU ARE PERMANENTLY BANNED | alting") && out.contains("[Bobby] kicked: YOU ARE PERMANENTLY BANNED | alting"), out);
        // The issuer and the player with another IP stay online.
        assertFalse(out.contains("[Carl] kicked") || out.contains("[Alice] kicked"), out);
        assertTrue(server.run("join Bobby 10.0.0.2").contains("[Bobby] kicked: YOU ARE PERMANENTLY BANNED"));
        server.close();
    }

    @Test
    void wrongAddressesFallBackToLocalStorage() throws Exception {
        // Port 1 cannot be reached, and the 500 ms server selection timeout makes the failed
        // MongoDB connection fail quickly instead of hanging the start.
        TestServer server = server(true, "" + redis.getBindPort(), "mongodb://127.0.0.1:1/?serverSelectionTimeoutMS=500");
        assertTrue(server.output().contains("SEVERE: Failed to connect to MongoDB and/or Redis"), server.output());
        assertTrue(server.output().contains("Defaulting to local networking as usual"));
        server.run("join Alice op", "Alice /godmode");
        server.close();
        // After the failed connection, god mode is stored in the local players.yml.
        assertTrue(new File(folder, "plugins/Bookshelf/data/players.yml").exists());
        File config = new File(folder, "plugins/Bookshelf/config.yml");
        // The config written by the first run is edited on disk: Redis now points at port 1 and
        // MongoDB is switched off, so only Redis fails this time.
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("port: " + redis.getBindPort(), "port: 1")
                .replace("mongodb:\n    enabled: true", "mongodb:\n    enabled: false"));
        // No replacements are passed, so the server reads the config exactly as edited above.
        server = new TestServer(folder);
        assertTrue(server.output().contains("SEVERE: Failed to connect to Redis"), server.output());
        server.run("join Alice op", "join Bob", "Alice /warn Bob x");
        // The infraction file is written asynchronously, so the test waits briefly before reading
        // it.
        Thread.sleep(300);
        assertTrue(Files.readString(new File(folder, "plugins/Bookshelf/data/infractions.yml").toPath()).contains("reason: x"));
        server.close();
    }
}
