package gg.melravel.bookshelfapi.api;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Runs code on the main thread, e.g. to come back from a storage callback.
 */
public class Task {
    public static void run(Plugin plugin, Runnable runnable) {
        Bukkit.getScheduler().runTask(plugin, runnable);
    }

    public static void later(Plugin plugin, Runnable runnable, long ticks) {
        Bukkit.getScheduler().runTaskLater(plugin, runnable, ticks);
    }
}
