package gg.melravel.bookshelfapi.api.util;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Starts bStats metrics for the plug-in.
 */
public class Metrics {
    public Metrics(JavaPlugin plugin, int serviceId) {
        new org.bstats.bukkit.Metrics(plugin, serviceId);
    }
}
