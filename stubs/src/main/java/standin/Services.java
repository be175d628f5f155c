// Launcher of the outside servers for networked runs: in-memory MongoDB and Redis (jedis-mock).
package standin;

import com.github.fppt.jedismock.RedisServer;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.MongoVersion;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.List;

public final class Services {

    /** Args: [mongoPort (27017)] [redisPort (6379)]; runs until stdin closes or reads "stop". */
    public static void main(String[] args) throws Exception {
        int mongoPort = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
        int redisPort = args.length > 1 ? Integer.parseInt(args[1]) : 6379;
        MongoServer mongo = mongoServer();
        mongo.bind("127.0.0.1", mongoPort);
        RedisServer redis = RedisServer.newRedisServer(redisPort, InetAddress.getByName("127.0.0.1")).start();
        System.out.println("MongoDB mongodb://127.0.0.1:" + mongoPort + " Redis redis://127.0.0.1:" + redisPort);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        do {
            line = in.readLine();
        } while (line != null && !line.trim().equals("stop"));
        redis.stop();
        mongo.shutdownNow();
    }

    /** The in-memory MongoDB; it reports MongoDB 4.2 (wire version 8), the oldest the MongoDB driver 5.15 accepts. */
    public static MongoServer mongoServer() {
        return new MongoServer(new MemoryBackend().version(new MongoVersion() {
            @Override
            public List<Integer> getVersionArray() {
                return List.of(4, 2, 0);
            }

            @Override
            public int getWireVersion() {
                return 8;
            }
        }));
    }
}
