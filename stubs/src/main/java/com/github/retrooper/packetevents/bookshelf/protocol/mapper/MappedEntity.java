// Stand-in of PacketEvents (relocated) for running Bookshelf outside a game server.
package com.github.retrooper.packetevents.bookshelf.protocol.mapper;

import com.github.retrooper.packetevents.bookshelf.resources.ResourceLocation;

public interface MappedEntity {

    ResourceLocation getName();
}
