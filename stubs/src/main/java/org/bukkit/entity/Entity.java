// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.util.Vector;

public interface Entity extends CommandSender {
    UUID getUniqueId();

    EntityType getType();

    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause);

    boolean teleport(Entity destination);

    void remove();

    boolean isDead();

    List<Entity> getPassengers();

    boolean addPassenger(Entity passenger);

    boolean removePassenger(Entity passenger);

    boolean eject();

    int getFireTicks();

    void setFireTicks(int ticks);

    void setVisualFire(boolean fire);

    Component customName();

    boolean isGlowing();

    void setGlowing(boolean flag);

    Vector getVelocity();

    void setVelocity(Vector velocity);
}
