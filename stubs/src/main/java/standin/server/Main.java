// Stand-in game server: the start; reads typed lines from standard input until "stop" or the end.
package standin.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public final class Main {
    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "."), System.out);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            try {
                server.handle(line);
            } catch (RuntimeException e) {
                System.out.println("[CONSOLE] " + e.getMessage());
            }
        }
        server.stop();
        System.exit(0);
    }
}
