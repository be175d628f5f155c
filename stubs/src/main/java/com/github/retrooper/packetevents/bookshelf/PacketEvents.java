// Stand-in of PacketEvents (relocated) for running Bookshelf outside a game server.
package com.github.retrooper.packetevents.bookshelf;

public final class PacketEvents {

    private static PacketEventsAPI api;

    public static PacketEventsAPI getAPI() {
        return api;
    }

    public static void setAPI(PacketEventsAPI api) {
        PacketEvents.api = api;
    }
}
