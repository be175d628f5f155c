// Stand-in of PacketEvents (relocated) for running Bookshelf outside a game server.
package com.github.retrooper.packetevents.bookshelf.event;

public abstract class PacketListenerAbstract {

    public void onPacketSend(PacketSendEvent event) {
    }
}
