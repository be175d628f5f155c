package gg.melravel.bookshelf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import standin.server.StandInServer;

/**
 * Bookshelf on the stand-in game server in a folder of its own, started as the start does; typed
 * lines run through it and return what they printed.
 */
public class TestServer implements AutoCloseable {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    public final StandInServer server;
    public final File folder;

    /**
     * Edits are made to the bundled settings files before the start, as a user would: triples of
     * the file's path, a text in it and the text that replaces it.
     */
    public TestServer(File folder, String... edits) throws IOException {
        this.folder = folder;
        for (int i = 0; i < edits.length; i += 3) {
            File file = new File(folder, "plugins/Bookshelf/" + edits[i]);
            file.getParentFile().mkdirs();
            String text = file.exists() ? Files.readString(file.toPath())
                    : new String(getClass().getResourceAsStream("/" + edits[i]).readAllBytes(), StandardCharsets.UTF_8);
            if (!text.contains(edits[i + 1])) throw new IllegalArgumentException(edits[i + 1]);
            Files.writeString(file.toPath(), text.replace(edits[i + 1], edits[i + 2]));
        }
        server = new StandInServer(folder, new PrintStream(bytes, true, StandardCharsets.UTF_8));
        server.start();
    }

    public String run(String... lines) {
        int from = bytes.size();
        for (String line : lines) server.handle(line);
        byte[] all = bytes.toByteArray();
        return new String(Arrays.copyOfRange(all, from, all.length), StandardCharsets.UTF_8);
    }

    public String output() {
        return bytes.toString(StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        server.stop();
    }
}
