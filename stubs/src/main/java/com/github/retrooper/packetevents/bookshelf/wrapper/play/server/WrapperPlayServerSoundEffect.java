// Stand-in of PacketEvents (relocated) for running Bookshelf outside a game server.
package com.github.retrooper.packetevents.bookshelf.wrapper.play.server;

import com.github.retrooper.packetevents.bookshelf.event.PacketSendEvent;
import com.github.retrooper.packetevents.bookshelf.protocol.sound.Sound;
import com.github.retrooper.packetevents.bookshelf.resources.ResourceLocation;
import com.github.retrooper.packetevents.bookshelf.util.Vector3i;

public class WrapperPlayServerSoundEffect {

    private final Sound sound;
    private final Vector3i effectPosition;

    /** Reads the packet the stand-in server wrote as {soundKey, x, y, z}. */
    public WrapperPlayServerSoundEffect(PacketSendEvent event) {
        Object[] buf = (Object[]) event.getByteBuf();
        ResourceLocation name = new ResourceLocation((String) buf[0]);
        this.sound = () -> name;
        this.effectPosition = new Vector3i((int) ((double) buf[1] * 8), (int) ((double) buf[2] * 8), (int) ((double) buf[3] * 8));
    }

    /** The position as the packet carries it: each coordinate times 8. */
    public Vector3i getEffectPosition() {
        return effectPosition;
    }

    public Sound getSound() {
        return sound;
    }
}
