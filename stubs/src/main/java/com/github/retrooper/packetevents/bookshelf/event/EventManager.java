// Stand-in of PacketEvents (relocated) for running Bookshelf outside a game server.
package com.github.retrooper.packetevents.bookshelf.event;

import java.util.ArrayList;
import java.util.List;

public class EventManager {

    private final List<PacketListenerAbstract> listeners = new ArrayList<>();

    public void registerListener(PacketListenerAbstract listener) {
        listeners.add(listener);
    }

    public void unregisterListener(PacketListenerAbstract listener) {
        listeners.remove(listener);
    }

    /**
     * Calls listeners in registration order, whereas PacketEvents orders them by listener
     * priority.
     */
    public void callEvent(PacketSendEvent event) {
        for (PacketListenerAbstract listener : List.copyOf(listeners)) {
            listener.onPacketSend(event);
        }
    }
}
