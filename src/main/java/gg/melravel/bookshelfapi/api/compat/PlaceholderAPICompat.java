package gg.melravel.bookshelfapi.api.compat;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Fills PlaceholderAPI placeholders when that plug-in is enabled, reached by reflection so it is
 * not needed to build; otherwise the lines come back unchanged.
 */
public class PlaceholderAPICompat {
    @SuppressWarnings("unchecked")
    public static List<String> setPlaceholders(Player player, List<String> lines) {
        if (!Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) return lines;
        try {
            return (List<String>) Class.forName("me.clip.placeholderapi.PlaceholderAPI")
                    .getMethod("setPlaceholders", OfflinePlayer.class, List.class)
                    .invoke(null, player, lines);
        } catch (ReflectiveOperationException e) {
            return lines;
        }
    }
}
