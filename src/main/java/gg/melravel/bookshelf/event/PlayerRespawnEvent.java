package gg.melravel.bookshelf.event;

import gg.melravel.bookshelfapi.api.event.BaseEvent;

import org.bukkit.entity.Player;

/**
 * Fired by GeneralManager a few ticks after a dead player has health again.
 */
public class PlayerRespawnEvent extends BaseEvent {

    private final Player player;

    public PlayerRespawnEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

}
