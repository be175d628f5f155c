// Stand-in of PacketEvents (relocated) for running Bookshelf outside a game server.
package com.github.retrooper.packetevents.bookshelf.event;

import com.github.retrooper.packetevents.bookshelf.protocol.packettype.PacketTypeCommon;

public class PacketSendEvent {

    private final Object player;
    private final PacketTypeCommon packetType;
    private final Object byteBuf;
    private boolean cancelled;

    public PacketSendEvent(Object player, PacketTypeCommon packetType, Object byteBuf) {
        this.player = player;
        this.packetType = packetType;
        this.byteBuf = byteBuf;
    }

    @SuppressWarnings("unchecked")
    public <T> T getPlayer() {
        return (T) player;
    }

    public PacketTypeCommon getPacketType() {
        return packetType;
    }

    public Object getByteBuf() {
        return byteBuf;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
