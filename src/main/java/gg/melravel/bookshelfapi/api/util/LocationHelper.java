package gg.melravel.bookshelfapi.api.util;

import org.bukkit.Location;

public class LocationHelper {
    /**
     * The middle of the block on x and z; y, yaw and pitch are kept.
     */
    public static Location centerLocation(Location location) {
        return new Location(location.getWorld(), location.getBlockX() + 0.5, location.getY(), location.getBlockZ() + 0.5,
                location.getYaw(), location.getPitch());
    }
}
