// Stand-in of PacketEvents (relocated) for running Bookshelf outside a game server.
package com.github.retrooper.packetevents.bookshelf.protocol.sound;

import com.github.retrooper.packetevents.bookshelf.protocol.mapper.MappedEntity;

public interface Sound extends MappedEntity {
}
