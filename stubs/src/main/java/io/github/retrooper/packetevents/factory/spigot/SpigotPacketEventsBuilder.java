// Stand-in of PacketEvents (relocated) for running Bookshelf outside a game server.
package io.github.retrooper.packetevents.factory.spigot;

import com.github.retrooper.packetevents.bookshelf.PacketEventsAPI;
import org.bukkit.plugin.Plugin;

public class SpigotPacketEventsBuilder {

    public static PacketEventsAPI build(Plugin plugin) {
        return new PacketEventsAPI();
    }
}
