/*
 * Creates flat or empty worlds through WorldCreator, and removes a world's folder under the
 * server's world container from disk.
 */
package gg.melravel.bookshelfapi.api.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.WorldType;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.plugin.Plugin;

public class WorldHelper {
    public static World createFlatWorld(String name) {
        return new WorldCreator(name).type(WorldType.FLAT).createWorld();
    }

    /**
     * A generator that generates nothing gives an empty world.
     */
    public static World createVoidWorld(String name) {
        return new WorldCreator(name).generator(new ChunkGenerator() {}).createWorld();
    }

    /**
     * Deletes the world's folder right away; the world must be unloaded first.
     */
    public static void deleteWorld(Plugin plugin, World world) {
        try (Stream<Path> paths = Files.walk(new File(Bukkit.getWorldContainer(), world.getName()).toPath())) {
            // A child path sorts after its parent, so reverse order handles files and subfolders
            // before the folder that holds them, and each directory is empty when its turn comes.
            paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        } catch (IOException e) {
            // A missing folder also ends up here, because Files.walk throws an IOException for it;
            // only a warning is logged.
            plugin.getLogger().warning("Failed to delete world " + world.getName() + ": " + e.getMessage());
        }
    }
}
