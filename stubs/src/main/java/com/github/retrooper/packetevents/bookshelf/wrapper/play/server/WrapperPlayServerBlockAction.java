// Stand-in of PacketEvents (relocated) for running Bookshelf outside a game server.
package com.github.retrooper.packetevents.bookshelf.wrapper.play.server;

import com.github.retrooper.packetevents.bookshelf.event.PacketSendEvent;
import com.github.retrooper.packetevents.bookshelf.util.Vector3i;

public class WrapperPlayServerBlockAction {

    private final Vector3i blockPosition;
    private final int actionId;

    /** Reads the packet the stand-in server wrote as {x, y, z, actionId, actionData}. */
    public WrapperPlayServerBlockAction(PacketSendEvent event) {
        int[] buf = (int[]) event.getByteBuf();
        this.blockPosition = new Vector3i(buf[0], buf[1], buf[2]);
        this.actionId = buf[3];
    }

    public Vector3i getBlockPosition() {
        return blockPosition;
    }

    public int getActionId() {
        return actionId;
    }
}
