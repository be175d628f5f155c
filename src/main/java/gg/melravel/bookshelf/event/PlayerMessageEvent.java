/*
 * Holds a message sender and its target, given either as a Player or as a UUID with a name; which
 * constructor is used decides which fields are set and what isLocal and isCrossNetwork report.
 */
package gg.melravel.bookshelf.event;

import gg.melravel.bookshelfapi.api.event.BaseEvent;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class PlayerMessageEvent extends BaseEvent {

    private final Player player;

    /**
     * Set only by the UUID constructor and left null by the Player one.
     */
    private @Nullable UUID targetUniqueId;

    private @Nullable Player target;
    private @Nullable String targetName;

    public PlayerMessageEvent(Player player, @Nullable Player target) {
        this.player = player;
        this.target = target;
    }

    public PlayerMessageEvent(Player player, @Nullable UUID targetUniqueId, @Nullable String targetName) {
        this.player = player;
        this.targetUniqueId = targetUniqueId;
        this.targetName = targetName;
    }

    public Player getPlayer() {
        return player;
    }

    public @Nullable Player getTarget() {
        return target;
    }

    public @Nullable String getTargetName() {
        return targetName;
    }

    public @Nullable UUID getTargetUniqueId() {
        return targetUniqueId;
    }

    /**
     * An event built with a null Player target is neither local nor cross-network.
     */
    public boolean isLocal() {
        return target != null;
    }

    public boolean isCrossNetwork() {
        return targetUniqueId != null;
    }


}
