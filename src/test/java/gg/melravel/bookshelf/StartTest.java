/*
 * Starts Bookshelf in an empty folder, checks that the bundled settings files were written out,
 * runs one op command and stops, then scans all server output for severe errors.
 */
package gg.melravel.bookshelf;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    File folder;

    @Test
    void startsWithBundledSettingsRunsACommandAndStops() throws Exception {
        TestServer server = new TestServer(folder);
        // Each path, warps being a folder, must exist under the plugin's folder right after start.
        for (String path : new String[] {"config.yml", "managers/chat.yml", "managers/infractions.yml", "managers/scoreboard.yml", "data/local_players.yml", "managers/warps"}) {
            assertTrue(new File(folder, "plugins/Bookshelf/" + path).exists(), path);
        }
        String out = server.run("join Alice op", "Alice /gmc");
        assertTrue(out.contains("[Alice] Set own game mode to Creative Mode"), out);
        server.close();
        // The whole output, including shutdown, must hold no severe log line and no command error.
        assertFalse(server.output().contains("SEVERE") || server.output().contains("Error occurred"), server.output());
    }
}
