// Stand-in of PacketEvents (relocated) for running Bookshelf outside a game server.
package com.github.retrooper.packetevents.bookshelf.protocol.packettype;

public final class PacketType {

    public static final class Play {

        public enum Server implements PacketTypeCommon {
            BLOCK_ACTION,
            SOUND_EFFECT
        }
    }
}
