// Stand-in of the Paper API for running Bookshelf outside a game server.
package com.destroystokyo.paper.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;

public class PlayerTeleportEndGatewayEvent extends PlayerTeleportEvent {
    public PlayerTeleportEndGatewayEvent(Player player, Location from, Location to) {
        super(player, from, to, TeleportCause.END_GATEWAY);
    }
}
