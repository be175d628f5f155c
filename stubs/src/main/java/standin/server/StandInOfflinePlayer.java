// Stand-in game server: a player known only by id and name, while not online.
package standin.server;

import java.util.UUID;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

record StandInOfflinePlayer(StandInServer server, UUID id, String name) implements OfflinePlayer {
    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean isOnline() {
        return server.getPlayer(id) != null;
    }

    @Override
    public Player getPlayer() {
        return server.getPlayer(id);
    }

    @Override
    public boolean isOp() {
        return server.ops.contains(id);
    }

    @Override
    public void setOp(boolean value) {
        if (value) {
            server.ops.add(id);
        } else {
            server.ops.remove(id);
        }
    }
}
