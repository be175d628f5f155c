package standin.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StandInServerTest {
    @Test
    void joinChatQuit(@TempDir Path folder) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        StandInServer server = new StandInServer(folder.toFile(), new PrintStream(bytes, true));
        server.start();
        server.handle("join Alice");
        server.handle("Alice say hello");
        server.handle("quit Alice");
        server.stop();
        assertNull(server.player("Alice"));
        assertEquals(List.of(
                "[Example] INFO: Enabled",
                "[Alice] Welcome, Alice",
                "[Alice] Alice joined the game",
                "[CONSOLE] Alice joined the game",
                "[Alice] <Alice> hello",
                "[CONSOLE] <Alice> hello",
                "[Alice] action bar: You said something",
                "[CONSOLE] Alice left the game"), bytes.toString().lines().toList());
    }
}
