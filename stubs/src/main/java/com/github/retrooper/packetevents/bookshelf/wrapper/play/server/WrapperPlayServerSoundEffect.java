// Stand-in of PacketEvents (relocated) for running Bookshelf outside a game server.
package com.github.retrooper.packetevents.bookshelf.wrapper.play.server;

import com.github.retrooper.packetevents.bookshelf.event.PacketSendEvent;
import com.github.retrooper.packetevents.bookshelf.protocol.sound.Sound;
import com.github.retrooper.packetevents.bookshelf.resources.ResourceLocation;

public class WrapperPlayServerSoundEffect {

    private final Sound sound;

    /** Reads the packet the stand-in server wrote as {soundKey, x, y, z}. */
    public WrapperPlayServerSoundEffect(PacketSendEvent event) {
        ResourceLocation name = new ResourceLocation((String) ((Object[]) event.getByteBuf())[0]);
        this.sound = () -> name;
    }

    public Sound getSound() {
        return sound;
    }
}
